/*
 * Runs a Dubbo call as a service task and copies chosen entries of a map result into the
 * execution's variables. Both entry points call the inherited invoke and then updateVariables,
 * which reads the requested keys and writes the merged map back.
 */
package com.star.activiti.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class DubboServiceJavaDelegate extends DubboRequest implements JavaDelegate{

	@Override
	public void execute(DelegateExecution execution) {
		Object result = invoke(execution);
		// The variableNames text is taken literally, not evaluated, so it must be a plain comma
		// list of keys.
		updateVariables(execution, result, null == getVariableNames() ? null : getVariableNames().getExpressionText());
	}

/**********************泛化调用，不指定方法参数类型*******************************************************/
	public void invoke(DelegateExecution execution, String interfaceClass, String methodName, String variableNames,  Object... args){
		Object result = super.invoke(execution, interfaceClass, methodName, args);
		updateVariables(execution, result, variableNames);
	}
/************************private******************************************************************************************/

	/**
	 * 保存result需要维护到流程中的一些变量
	 * @param execution
	 * @param result
	 */
	private void updateVariables(DelegateExecution execution, Object result, String variableNames){
		Map<String, Object> addAndUpdateVariables = getVariables(result, variableNames);
		// Merges new values over the current ones; a key already present is overwritten by the
		// result's value.
		Map variables = null == execution.getVariables() ? new HashMap() : execution.getVariables();
		addAndUpdateVariables.entrySet().forEach(entry -> variables.put(entry.getKey(), entry.getValue()));
		execution.setVariables(variables);
	}

	/**
	 * 返回结果为map类型时，从返回结果中获取需要在全局更新的变量
	 * @param result 返回结果
	 * @return
	 */
	private Map<String, Object> getVariables(Object result, String variableNameString){
		Map variables = new HashMap();
		if(!(result instanceof Map)){
			return variables;
		}
		Map mapResult = (Map)result;
		if(null == variableNameString || "".equals(variableNameString.trim())){
			return variables;
		}
		// Keys are not trimmed, and a missing key stores null: result {orderId=7} with
		// "orderId,status" sets orderId=7 and status=null.
		List<String> variableNames = CollectionUtils.arrayToList(variableNameString.split(","));
		variableNames.forEach(variableName -> variables.put(variableName, mapResult.get(variableName)));

		return variables;
	}
}
