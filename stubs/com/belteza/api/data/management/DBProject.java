// Stand-in for the host application's DBProject: one project of the database, kept as JSON.
package com.belteza.api.data.management;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the host's project record: name, description, password and top-level nodes, kept
 * in one JSON file.
 */
public class DBProject {
	String name;
	private String description = "";
	private String password = "";
	List<DBNode> nodes = new ArrayList<DBNode>();
	transient File file;

	/** Reads a project from JSON */
	public static DBProject fromJSON(String json) {
		return new Gson().fromJson(json, DBProject.class);
	}

	/** Reads the project kept in the file */
	public static DBProject read(File file) throws IOException {
		DBProject project = fromJSON(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
		project.file = file;
		return project;
	}

	/** Writes the project to its file */
	public void save() {
		try {
			FileUtils.writeStringToFile(file, new Gson().toJson(this), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Returns the file the project is kept in */
	public File getFile() {
		return file;
	}

	/** Returns the name */
	public String getName() {
		return name;
	}

	/** Returns the description */
	public String getDescription() {
		return description;
	}

	/** Returns the stored password, "" when none */
	public String getPassword() {
		return password;
	}

	/** Sets the stored password and saves the project */
	public void setPassword(String password) {
		this.password = password;
		save();
	}

	/** Returns the top-level nodes */
	public List<DBNode> getNodes() {
		return nodes;
	}

	/** Returns the time the project's file was last changed */
	public long lastModified() {
		return file == null ? 0 : file.lastModified();
	}
}
