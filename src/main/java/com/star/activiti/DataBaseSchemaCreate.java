/*
 * Builds a standalone Activiti process engine from JDBC settings and prints it; building the
 * engine with schema update set to true creates or updates the Activiti tables in the target
 * database.
 */
package com.star.activiti;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;

/**
 * @Description: 通过独立配置构建流程引擎，并自动创建或更新 Activiti 的数据库表结构
 */
public class DataBaseSchemaCreate {
    public static void main(String[] args)  {
        //通过ProcessEngineConfiguration的方式
        ProcessEngineConfiguration processEngineConfiguration =  ProcessEngineConfiguration.createStandaloneProcessEngineConfiguration();
        // Each JDBC setting can be overridden by a JVM system property of the same name, for
        // example -DjdbcUrl=...; otherwise the built-in default is used.
        processEngineConfiguration.setJdbcDriver(System.getProperty("jdbcDriver", "oracle.jdbc.driver.OracleDriver"));
        processEngineConfiguration.setJdbcUrl(System.getProperty("jdbcUrl", "jdbc:oracle:thin:@203.0.113.10:1521:star"));
        processEngineConfiguration.setJdbcUsername(System.getProperty("jdbcUsername", "activiti521"));
        processEngineConfiguration.setJdbcPassword(System.getProperty("jdbcPassword", "<jdbc-password>"));
        processEngineConfiguration.setDatabaseSchemaUpdate("true");
        ProcessEngine processEngine =  processEngineConfiguration.buildProcessEngine();
        System.out.println("processEngine:" + processEngine);
    }
}
