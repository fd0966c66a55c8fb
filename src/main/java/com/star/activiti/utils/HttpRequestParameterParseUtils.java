/*
 * Substitutes process variables into URL query values and builds argument maps from query-style
 * strings, where a value starting with @@ names a local variable and one starting with @ names a
 * process variable.
 */
package com.star.activiti.utils;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.delegate.VariableScope;

/**
 * http 方式 已过时
 * 参数值以 @ 开头引用流程变量，以 @@ 开头引用本地变量
 *
 */
@Deprecated
public class HttpRequestParameterParseUtils {

	private HttpRequestParameterParseUtils(){}


	public static String upWrapperUrl(String url, VariableScope variableScope){
		try{
			String[] urlParas = url.split("\\?");
			// Without exactly one '?' the URL is returned unchanged.
			if(urlParas.length != 2){
				return url;
			}
			String[] params = urlParas[1].split("&");
			if(null != params){
				for(int i = 0; i < params.length; i++){
					String[] p = params[i].split("=");
					// @@ is tested first because it also starts with @; "id=@@x" replaces every
					// occurrence of "@@x" with local variable x.
					if(p[1].trim().startsWith("@@")){
						url = url.replace(p[1].trim(), variableScope.getVariableLocal(p[1].trim().substring(2)).toString());
					}else if(p[1].trim().startsWith("@")){
						url = url.replace(p[1].trim(), variableScope.getVariable(p[1].trim().substring(1)).toString());
					}
				}
			}
			return url;
		}catch (Exception e){
			throw new RuntimeException("May be your url is not legitimate, please check it", e);
		}
	}

	public static Map<String , Object> getRequestArgs(String args, VariableScope variableScope){
		Map<String , Object> result = new HashMap<String, Object>();
		String[] params = args.split("&");
		if(null != params){
			for(int i = 0; i < params.length; i++){
				String[] p = params[i].split("=");
				// Only variable references are kept: "a=@id&b=1" yields {a=value of id}, dropping
				// the literal b.
				if(p[1].trim().startsWith("@@")){
					result.put(p[0].trim(), variableScope.getVariableLocal(p[1].trim().substring(2)));
				}else if(p[1].trim().startsWith("@")){
					result.put(p[0].trim(), variableScope.getVariable(p[1].trim().substring(1)));
				}
			}
		}
		return result;
	}
}
