// Stand-in for the platform's file services: the server URLs of the settings
// fileserver.attachment.urls and fileserver.image.urls (comma-separated).
package kd.bos.fileservice;

public class FileServiceFactory {
    public static FileService getAttachmentFileService() {
        return new FileService("fileserver.attachment.urls");
    }

    public static FileService getImageFileService() {
        return new FileService("fileserver.image.urls");
    }
}
