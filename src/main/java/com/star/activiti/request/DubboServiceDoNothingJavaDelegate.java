/*
 * Acts as a Java delegate that makes no Dubbo call and only prints ASYNC to standard output when
 * the engine executes it.
 */
package com.star.activiti.request;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.springframework.stereotype.Component;

@Component
public class DubboServiceDoNothingJavaDelegate extends DubboRequest implements JavaDelegate{

	@Override
	public void execute(DelegateExecution execution) {
		//doNothing
		System.out.println("ASYNC");
	}
}
