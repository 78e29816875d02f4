/*
 * Builds one FileServerSpeedTest per address on the attachment service and on the image service,
 * with attachment servers first.
 */
package kd.bos.eye.api.speedtest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;

public class FileServerTesterCreator implements TesterCreator {
	
	@Override
	public List<SpeedTest> getTesters() {
		// This is only an initial capacity; the list grows with the number of servers.
		List<SpeedTest> speedTests = new ArrayList<SpeedTest>(3);
		// Both server lists are fetched before any add, so a failure in either lookup yields an
		// empty list rather than an error.
		try{ 
			FileService fileService = FileServiceFactory.getAttachmentFileService();
			List<String> fileList = fileService.getFileServerList();
			FileService imageService = FileServiceFactory.getImageFileService();
			List<String> imageList = imageService.getFileServerList();
			if (!fileList.isEmpty())
				fileList.forEach(s -> speedTests.add(new FileServerSpeedTest(fileService, s, "AttachmentServer")));
			if (!imageList.isEmpty())
				imageList.forEach(s -> speedTests.add(new FileServerSpeedTest(imageService, s, "ImageServer")));
		}catch(Exception e) {
		}
		return speedTests;
	}

}
