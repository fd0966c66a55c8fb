/*
 * Makes the configured REST call on a task event, resolving expressions and the companyId header
 * from the task's variables.
 */
package com.star.activiti.request.listener;

import com.star.activiti.request.RestRequest;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.springframework.stereotype.Component;

@Component
public class RestServiceTaskListener extends RestRequest implements TaskListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        invoke(delegateTask);
    }

}
