/*
 * Builds Dubbo generic-service proxies from registry settings in zk.properties on the classpath.
 * The properties are loaded on first use and kept in a static field; each getInvoker call
 * assembles a reference config and lets Dubbo's shared cache supply the proxy.
 */
package com.star.activiti.utils;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.utils.ReferenceConfigCache;
import com.alibaba.dubbo.rpc.service.GenericService;

import java.io.IOException;
import java.util.Properties;

/**
 * 基于 zk.properties 中的注册中心配置，获取 Dubbo 泛化调用服务
 */
public class DubboInvokeUtils {


	private DubboInvokeUtils(){}

	private static Properties properties = null;

	static Properties getProperties(){
		if(null == properties){
			properties = new Properties();
			try {
				properties.load(DubboInvokeUtils.class.getClassLoader().getResourceAsStream("zk.properties"));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return properties;
	}

	public static GenericService getInvoker(String interfaceClass, String group){
		//引用远程服务
		ReferenceConfig<GenericService> reference = new ReferenceConfig<GenericService>();
		reference.setInterface(interfaceClass);

		ApplicationConfig config = new ApplicationConfig();
		config.setName("star_activiti");
		//连接注册中心
		RegistryConfig registry = new RegistryConfig();
		registry.setAddress(getProperties().get("zookeeper_address").toString());
		registry.setProtocol("zookeeper");
		// zookeeper_address, zookeeper_port and dubbo_invoke_time_out must all exist in the file,
		// or toString or parsing fails.
		registry.setPort(Integer.valueOf(getProperties().get("zookeeper_port").toString()));
		reference.setRegistry(registry);
		reference.setProtocol("dubbo");
		// The file holds seconds: a value of 5 becomes a 5000 ms timeout.
		reference.setTimeout(Integer.valueOf(getProperties().get("dubbo_invoke_time_out").toString()) * 1000);
		reference.setApplication(config);
		reference.setGeneric(true);
		if(null != group){
			reference.setGroup(group);
		}

		ReferenceConfigCache referenceConfigCache = ReferenceConfigCache.getCache();

		// The cache keys references by group and interface, so repeated calls for the same pair
		// reuse one proxy.
		return referenceConfigCache.get(reference);
	}
}
