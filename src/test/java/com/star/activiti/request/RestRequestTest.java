/*
 * Starts a JDK HttpServer on a free loopback port. It logs each request as "METHOD path companyId
 * body", answers {"ok":true}, and returns status 404 for paths ending in /missing. An in-memory
 * Activiti engine with a "rest" bean then deploys rest.bpmn20.xml. Each test starts a process
 * whose url variable points at that server and checks the logged requests, the waiting activity, a
 * saved variable or the failure message. The last test runs the parameter helpers inside an engine
 * command.
 */
package com.star.activiti.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.star.activiti.utils.HttpRequestParameterParseUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.impl.cfg.StandaloneInMemProcessEngineConfiguration;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * REST 类在真实的 Activiti 引擎中按 rest.bpmn20.xml 运行，调用本机的 HttpServer
 */
public class RestRequestTest {

	private static final String ANSWER = "{\"ok\":true}";

	private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	private static HttpServer server;

	private static ProcessEngine engine;

	private static RuntimeService runtimeService;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which startProcess reads back through
		// getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// An empty body joins to "", so a bodiless request is logged with a trailing space, as
			// in "PUT /orders 1001 ".
			String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).lines().collect(Collectors.joining());
			// The companyId header is logged to show that the process variable 1001 was sent as a
			// request header.
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("companyId") + " " + body);
			byte[] answer = ANSWER.getBytes(StandardCharsets.UTF_8);
			// Headers must be sent before the body is written; answer.length matches the bytes
			// written below.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/missing") ? 404 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		Map<Object, Object> beans = new HashMap<>();
		beans.put("rest", new RestServiceJavaDelegate());
		StandaloneInMemProcessEngineConfiguration configuration = new StandaloneInMemProcessEngineConfiguration();
		// A distinct database name keeps this engine's tables apart from the other tests'
		// in-memory H2 databases.
		configuration.setJdbcUrl("jdbc:h2:mem:rest;DB_CLOSE_DELAY=-1");
		configuration.setBeans(beans);
		engine = configuration.buildProcessEngine();
		engine.getRepositoryService().createDeployment().addClasspathResource("rest.bpmn20.xml").deploy();
		runtimeService = engine.getRuntimeService();
	}

	@AfterClass
	public static void stop() {
		engine.close();
		server.stop(0);
	}

	private ProcessInstance startProcess(String key, String path) {
		// The log is static and shared, so each start clears it to leave only that process's
		// requests.
		calls.clear();
		Map<String, Object> variables = new HashMap<>();
		variables.put("companyId", 1001);
		variables.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
		return runtimeService.startProcessInstanceByKey(key, variables);
	}

	@Test
	public void delegateAndListenersPostArgsWithCompanyIdInTurn() {
		startProcess("restDelegate", "/orders");
		// The three POSTs appear in start-listener, delegate, create-listener order, each carrying
		// its own JSON args.
		assertEquals(Arrays.asList("POST /orders 1001 {\"on\":\"start\"}", "POST /orders 1001 {\"id\":7}", "POST /orders 1001 {\"on\":\"create\"}"), calls);
	}

	@Test
	public void activityBehaviorWithoutArgsCallsWithoutBodyAndWaitsAtItsActivity() {
		ProcessInstance instance = startProcess("restBehavior", "/orders");
		// With no args there is no request body, so only the method, path and header are logged.
		assertEquals(Collections.singletonList("PUT /orders 1001 "), calls);
		assertNotNull(runtimeService.createExecutionQuery().processInstanceId(instance.getId()).activityId("b_call").singleResult());
	}

	@Test
	public void expressionGetsTheResponseBodyIntoResultVariable() {
		ProcessInstance instance = startProcess("restExpression", "/orders/7");
		assertEquals(Collections.singletonList("GET /orders/7 1001 "), calls);
		assertEquals(ANSWER, runtimeService.getVariable(instance.getId(), "body"));
	}

	@Test
	public void failedCallsStopTheProcess() {
		assertStartFails("restNoMethod", "/orders", "httpMethod must be config in bpmn files");
		// The 404 case expects the exact message RestInvokeUtils builds for a status of 300 or
		// more.
		assertStartFails("restDelegate", "/missing", "POST http://127.0.0.1:" + server.getAddress().getPort() + "/missing failed, status 404");
	}

	private void assertStartFails(String key, String path, String message) {
		try {
			startProcess(key, path);
			fail("started without " + message);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void deprecatedParseUtilsReadProcessAndLocalVariables() {
		ProcessInstance instance = startProcess("restExpression", "/orders");
		// x is set on the process instance and y only locally on the task, so @x and @@y are read
		// from those two scopes, as the expected values show.
		runtimeService.setVariable(instance.getId(), "x", "1");
		Task task = engine.getTaskService().createTaskQuery().processInstanceId(instance.getId()).singleResult();
		engine.getTaskService().setVariableLocal(task.getId(), "y", "2");
		// The helpers take a TaskEntity, so they run inside a command where the entity manager can
		// load the task within an engine command context.
		engine.getManagementService().executeCommand((Command<Void>) context -> {
			TaskEntity scope = context.getTaskEntityManager().findTaskById(task.getId());
			assertEquals("http://h/p?a=1&b=2", HttpRequestParameterParseUtils.upWrapperUrl("http://h/p?a=@x&b=@@y", scope));
			Map<String, Object> expected = new HashMap<>();
			expected.put("a", "1");
			expected.put("b", "2");
			assertEquals(expected, HttpRequestParameterParseUtils.getRequestArgs("a=@x&b=@@y", scope));
			return null;
		});
	}
}
