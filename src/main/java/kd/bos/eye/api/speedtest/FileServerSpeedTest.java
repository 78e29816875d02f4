/*
 * Checks one file server address by calling checkServer on the service that listed it. The label
 * from getUrl joins the server kind and the address.
 */
package kd.bos.eye.api.speedtest;

import kd.bos.fileservice.FileService;

/**
 * 文件服务器连接测试，分别测试附件文件服务器和图片服务器
 * url：服务端路径
 * 
 * 
 */
public class FileServerSpeedTest implements SpeedTest {
	
	private FileService service;
	
	private String url;
	
	private String type;
	
	public FileServerSpeedTest(FileService service, String url, String type) {
		this.service = service;
		this.url = url;
		this.type = type;
	}

	@Override
	public void doTest() {
		this.service.checkServer(url);
	}
	
	@Override
	public String getName() {
		return "FileServer";
	}

	@Override
	public String getUrl() {
		// For example, type "ImageServer" and url "u" give "ImageServer:u".
		return type + ":" + url;
	}

	@Override
	public String getDes() {
		return "test server connection";
	}

}
