/*
 * Runs the REST call configured in the BPMN definition as a service task and discards any
 * response.
 */
package com.star.activiti.request;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.springframework.stereotype.Component;

@Component
public class RestServiceJavaDelegate extends RestRequest implements JavaDelegate{

	@Override
	public void execute(DelegateExecution execution) {
		invoke(execution);
	}
}
