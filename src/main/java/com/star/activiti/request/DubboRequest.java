/*
 * Performs Dubbo generic calls for process elements, using Expression fields set from the BPMN
 * definition to name the interface, method, parameter types and values. Each call resolves those
 * expressions against the given variable scope, takes the service group from the companyId
 * variable, and gets a generic proxy from DubboInvokeUtils. A second overload takes the interface
 * and method directly and sends arguments without declared types.
 */
package com.star.activiti.request;

import com.alibaba.dubbo.rpc.service.GenericService;
import com.star.activiti.utils.DubboInvokeUtils;

import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.VariableScope;

public class DubboRequest {

	private Expression interfaceClass;

	private Expression method;

	private Expression parameterTypes;

	private Expression parameterValues;

	/**
	 * Not read in this class; DubboServiceJavaDelegate uses its raw text as the list of result
	 * keys to copy into variables.
	 */
	private Expression variableNames;


	protected Object invoke(VariableScope variableScope){
		// The interface expression must be configured and resolve to a non-null value, or the call
		// stops with a RuntimeException before any service lookup.
		if(null == interfaceClass || null == interfaceClass.getValue(variableScope) || "" == interfaceClass.getValue(variableScope).toString().trim()){
			throw new RuntimeException("interfaceClass must be config in bpmn files");
		}
		String methodName = null;
		// A missing or null method expression leaves methodName null, and it is passed on as is.
		if(null != method && null != method.getValue(variableScope)){
			methodName = method.getValue(variableScope).toString();
		}
		return DubboInvokeUtils.getInvoker(interfaceClass.getValue(variableScope).toString(), getServiceGroup(variableScope)).$invoke(methodName, getTypes(variableScope, parameterTypes), getValues(variableScope, parameterValues));
	}

	/**
	 * Returns the trimmed companyId variable, or null when it is absent or blank, so the reference
	 * keeps its default group.
	 */
	private String getServiceGroup(VariableScope variableScope){
		String group = null;
		Object companyId = variableScope.getVariable("companyId");
		if(null != companyId && !"".equals(companyId.toString().trim())){
			group = companyId.toString().trim();
		}
		return group;
	}

	private String[] getTypes(VariableScope variableScope, Expression args){
		String[] pTypes = null;
		if(null != args){
			Object value = args.getValue(variableScope);
			if(null != value){
				// Comma list, not trimmed: "java.lang.String,int" gives ["java.lang.String",
				// "int"].
				pTypes = value.toString().split(",");
			}
		}
		return pTypes;
	}

	private Object[] getValues(VariableScope variableScope, Expression args){
		Object[] pValues = null;
		if(null != args){
			Object value = args.getValue(variableScope);
			if(null != value){
				// Values stay strings and line up with the types by position: "abc,42" gives
				// {"abc", "42"}.
				pValues = value.toString().split(",");
			}
		}
		return pValues;
	}

	/**********************泛化调用，不指定方法参数类型*******************************************************/
	public Object invoke(VariableScope variableScope, String interfaceClass, String methodName, Object... args){
		if(null == interfaceClass || "".equals(interfaceClass.trim())){
			throw new RuntimeException("interfaceClass must be config in bpmn files");
		}
		GenericService genericService = DubboInvokeUtils.getInvoker(interfaceClass, getServiceGroup(variableScope));
		return genericService.$invoke(methodName, null, args);
	}
	/************************get/set******************************************************************************************/

	public Expression getInterfaceClass() {
		return interfaceClass;
	}

	public void setInterfaceClass(Expression interfaceClass) {
		this.interfaceClass = interfaceClass;
	}

	public Expression getMethod() {
		return method;
	}

	public void setMethod(Expression method) {
		this.method = method;
	}

	public Expression getParameterTypes() {
		return parameterTypes;
	}

	public void setParameterTypes(Expression parameterTypes) {
		this.parameterTypes = parameterTypes;
	}

	public Expression getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(Expression parameterValues) {
		this.parameterValues = parameterValues;
	}

	public Expression getVariableNames() {
		return variableNames;
	}

	public void setVariableNames(Expression variableNames) {
		this.variableNames = variableNames;
	}
}
