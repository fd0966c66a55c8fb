/*
 * Makes the configured REST call when an execution event fires, using the execution's variables
 * for the expressions and the companyId header.
 */
package com.star.activiti.request.listener;

import com.star.activiti.request.RestRequest;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;
import org.springframework.stereotype.Component;

@Component
public class RestServiceExecutionListener extends RestRequest implements ExecutionListener {

    @Override
    public void notify(DelegateExecution execution) {
        invoke(execution);
    }
}
