/*
 * Makes the configured Dubbo generic call on a task event, evaluating expressions against the
 * task's variable scope and discarding the result.
 */
package com.star.activiti.request.listener;

import com.star.activiti.request.DubboRequest;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.springframework.stereotype.Component;

@Component
public class DubboServiceTaskListener extends DubboRequest implements TaskListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        invoke(delegateTask);
    }
}
