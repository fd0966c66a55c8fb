/*
 * Points DataBaseSchemaCreate at a named in-memory H2 database through system properties and runs
 * its main method. It then reads the schema version row back over a fresh JDBC connection.
 */
package com.star.activiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class DataBaseSchemaCreateTest {

	@Test
	public void createsActivitiTablesInTheConfiguredDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after main's connections close, so
		// the query below still sees its tables.
		String url = "jdbc:h2:mem:schema_create;DB_CLOSE_DELAY=-1";
		System.setProperty("jdbcDriver", "org.h2.Driver");
		System.setProperty("jdbcUrl", url);
		System.setProperty("jdbcUsername", "sa");
		System.setProperty("jdbcPassword", "");
		DataBaseSchemaCreate.main(new String[0]);
		try (Connection connection = DriverManager.getConnection(url, "sa", "");
				ResultSet rs = connection.createStatement().executeQuery("select VALUE_ from ACT_GE_PROPERTY where NAME_ = 'schema.version'")) {
			assertTrue(rs.next());
			assertEquals("5.21.0.0", rs.getString(1));
		}
	}
}
