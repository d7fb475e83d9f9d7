/*
 * Builds one pooled database connection source per name and caches it, using settings from a
 * properties file that is loaded once when the class initializes.
 */
package com.test.general.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class DataPipe {
	static final Logger logger = Logger.getLogger(DataPipe.class);
	static HashMap<String,DataSource> bds=new HashMap<>();
	
	public final static Properties property=new Properties();
	static{
		try{

System.out.println("Loading properties..." );
// The path is relative to the working directory; if loading fails, the error is printed, property
// stays empty and every lookup below returns null.
try (FileInputStream in = new FileInputStream(new File("cfg/gcbmenu.properties"))) { property.load(in); }

		}catch(Exception e){e.printStackTrace(System.out);}
	}

	public static DataSource  setupDataSource(String jndi) {
		 try {
		if (bds.get(jndi)==null){
		  BasicDataSource ds = new BasicDataSource();
		  ds.setDriverClassName(property.getProperty(jndi+"_DBDRIVER"));
		  ds.setUsername(property.getProperty(jndi+"_DBUSER"));
		  ds.setPassword(property.getProperty(jndi+"_DBPWD"));
		  ds.setUrl(property.getProperty(jndi+"_DBURI"));
		  // For name X this reads X_DBDRIVER, X_DBUSER, X_DBPWD, X_DBURI and X_MAXPOOL; a missing
		  // X_MAXPOOL makes parseInt throw, so nothing is cached and null is returned.
		  ds.setMaxActive(Integer.parseInt(property.getProperty(jndi+"_MAXPOOL")));
		  bds.put(jndi, ds);
		 		}
		 }catch(Exception e){ logger.error(e,e); }
		 
		 return bds.get(jndi);
	}

}
