/*
 * Makes REST calls for process elements, taking the URL, HTTP method and a body string from
 * BPMN-configured expressions or from direct arguments, and sends the companyId process variable
 * as a header through RestInvokeUtils.
 */
package com.star.activiti.request;

import com.star.activiti.utils.RestInvokeUtils;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.VariableScope;

public class RestRequest {

	private Expression url;

	private Expression httpMethod;

	private Expression args;

	protected void invoke(VariableScope variableScope){
		checkExpression(url, "url", variableScope);
		checkExpression(httpMethod, "httpMethod", variableScope);
		Map<String, String> header = new HashMap<>();
		// The companyId variable must be set; a null value fails here with a NullPointerException
		// before any request is sent.
		header.put("companyId", variableScope.getVariable("companyId").toString());
		// The args expression is optional; without it the body passed on is null.
		Object value = null == args ? null : args.getValue(variableScope);
		RestInvokeUtils.invoke(url.getValue(variableScope).toString(),header, null == value ? null : value.toString(), httpMethod.getValue(variableScope).toString());
	}

	private void checkExpression(Expression expression, String message, VariableScope variableScope){
		if(null == expression || null == expression.getValue(variableScope) || "" == expression.getValue(variableScope).toString().trim()){
			throw new RuntimeException( message + " must be config in bpmn files");
		}
	}

	/**
	 * Unlike the expression-driven variant, this overload returns whatever RestInvokeUtils gives
	 * back.
	 */
	public Object invoke(VariableScope variableScope, String url, String httpMethod, String args){
		checkParams(url, "url");
		checkParams(httpMethod, "httpMethod");
		Map<String, String> header = new HashMap<>();
		header.put("companyId", variableScope.getVariable("companyId").toString());
		return RestInvokeUtils.invoke(url, header, args, httpMethod);
	}

	private void checkParams(String param, String message){
		if(null == param || "".equals(param.trim())){
			throw new RuntimeException( message + " must be config in bpmn files");
		}
	}
}
