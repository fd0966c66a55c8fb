/*
 * Runs as a BPMN activity behaviour that makes the configured REST call through the inherited
 * invoke and ignores any response.
 */
package com.star.activiti.request;

import org.activiti.engine.impl.pvm.delegate.ActivityBehavior;
import org.activiti.engine.impl.pvm.delegate.ActivityExecution;
import org.springframework.stereotype.Component;

@Component
public class RestActivityBehavior extends RestRequest implements ActivityBehavior{

	@Override
	public void execute(ActivityExecution execution) throws Exception {
		invoke(execution);
	}


}
