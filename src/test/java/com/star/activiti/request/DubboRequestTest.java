/*
 * Starts an embedded ZooKeeper, exports an in-process OrderService in group 1001 that records each
 * call as "name,amount", and builds an in-memory Activiti engine exposing the beans "dubbo" and
 * "caller" to dubbo.bpmn20.xml. Each test starts one process by key and checks the recorded calls,
 * in order, and the variables written from the results. The call log is static and shared across
 * tests, so startProcess clears it before each start. Teardown closes the engine, the cached
 * references, the export and ZooKeeper, in reverse order of setup.
 */
package com.star.activiti.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.config.utils.ReferenceConfigCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.JavaDelegate;
import org.activiti.engine.impl.cfg.StandaloneInMemProcessEngineConfiguration;
import org.activiti.engine.runtime.ProcessInstance;
import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dubbo 类在真实的 Activiti 引擎中按 dubbo.bpmn20.xml 运行，经本机 ZooKeeper 泛化调用分组 1001 的 OrderService
 */
public class DubboRequestTest {

	public interface OrderService {
		Map<String, Object> order(String name, int amount);
	}

	private static final String ORDER_SERVICE = OrderService.class.getName();

	/**
	 * Synchronized because the provider lambda may run on Dubbo threads while the test thread
	 * reads the list.
	 */
	private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	private static TestingServer zookeeper;

	private static ServiceConfig<OrderService> service;

	private static ProcessEngine engine;

	private static RuntimeService runtimeService;

	@BeforeClass
	public static void start() throws Exception {
		// Port 2181 must match the registry address given to the service below.
		zookeeper = new TestingServer(2181);
		ProtocolConfig protocol = new ProtocolConfig("dubbo", -1);
		protocol.setHost("127.0.0.1");
		service = new ServiceConfig<>();
		service.setApplication(new ApplicationConfig("star_provider"));
		service.setRegistry(new RegistryConfig("zookeeper://127.0.0.1:2181"));
		service.setProtocol(protocol);
		service.setInterface(OrderService.class);
		service.setGroup("1001");
		// The provider echoes its arguments: order("star", 3) records "star,3" and returns
		// {orderId: "star-3", state: "NEW"}.
		service.setRef((name, amount) -> {
			calls.add(name + "," + amount);
			Map<String, Object> result = new HashMap<>();
			result.put("orderId", name + "-" + amount);
			result.put("state", "NEW");
			return result;
		});
		service.export();
		Map<Object, Object> beans = new HashMap<>();
		beans.put("dubbo", new DubboRequest());
		// Registered as a bean so the process definition can call it; the generic test expects
		// this call to be recorded as "y,4".
		beans.put("caller", (JavaDelegate) execution -> new DubboServiceJavaDelegate().invoke(execution, ORDER_SERVICE, "order", "state", "y", 4));
		StandaloneInMemProcessEngineConfiguration configuration = new StandaloneInMemProcessEngineConfiguration();
		// A distinct database name keeps this engine's tables apart from the other tests'
		// in-memory H2 databases.
		configuration.setJdbcUrl("jdbc:h2:mem:dubbo;DB_CLOSE_DELAY=-1");
		configuration.setBeans(beans);
		engine = configuration.buildProcessEngine();
		engine.getRepositoryService().createDeployment().addClasspathResource("dubbo.bpmn20.xml").deploy();
		runtimeService = engine.getRuntimeService();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The engine closes first so no process work runs while the cached references, the
		// provider and the registry are torn down.
		engine.close();
		ReferenceConfigCache.getCache().destroyAll();
		service.unexport();
		zookeeper.close();
	}

	/**
	 * Clears the shared call log, then starts the process with companyId 1001, matching the
	 * exported group, along with name and service variables for the definitions to read.
	 */
	private ProcessInstance startProcess(String key) {
		calls.clear();
		Map<String, Object> variables = new HashMap<>();
		variables.put("companyId", 1001);
		variables.put("name", "star");
		variables.put("service", ORDER_SERVICE);
		return runtimeService.startProcessInstanceByKey(key, variables);
	}

	private String waitingAt(ProcessInstance instance, String activityId) {
		// singleResult is non-null only while the instance is active and currently at that
		// activity, which proves it is waiting there.
		assertNotNull(runtimeService.createExecutionQuery().processInstanceId(instance.getId()).activityId(activityId).singleResult());
		return instance.getId();
	}

	@Test
	public void delegateSavesTheNamedResultAndListenersCallOnTheirEvents() {
		String id = waitingAt(startProcess("dubboDelegate"), "d_wait");
		// The order shows the start listener, the delegate and the create listener running in
		// turn. orderId present and state absent show that only the named result key was saved.
		assertEquals(Arrays.asList("start,1", "star,3", "create,2"), calls);
		assertEquals("star-3", runtimeService.getVariable(id, "orderId"));
		assertFalse(runtimeService.hasVariable(id, "state"));
	}

	@Test
	public void activityBehaviorCallsAndWaitsAtItsActivity() {
		String id = waitingAt(startProcess("dubboBehavior"), "b_call");
		assertEquals(Collections.singletonList("star,5"), calls);
		assertEquals("star-5", runtimeService.getVariable(id, "orderId"));
	}

	@Test
	public void genericCallsWithoutTypesFromExpressionAndCallerDelegate() {
		String id = waitingAt(startProcess("dubboGeneric"), "g_wait");
		assertEquals(Arrays.asList("x,2", "y,4"), calls);
		Map<String, Object> expected = new HashMap<>();
		expected.put("orderId", "x-2");
		expected.put("state", "NEW");
		assertEquals(expected, runtimeService.getVariable(id, "result"));
		assertEquals("NEW", runtimeService.getVariable(id, "state"));
		assertFalse(runtimeService.hasVariable(id, "orderId"));
	}

	@Test
	public void startFailsWithoutInterfaceClass() {
		try {
			// The call runs synchronously inside the start, so the configuration error surfaces as
			// an exception from startProcessInstanceByKey.
			startProcess("dubboNoInterface");
			fail("started without interfaceClass");
		} catch (RuntimeException e) {
			assertEquals("interfaceClass must be config in bpmn files", e.getMessage());
		}
	}
}
