/*
 * Runs a prepared Drive get request as a media download and returns a ByteArrayOutputStream
 * holding the whole file, so the file must fit in memory.
 */
package app.backup;

import com.google.api.services.drive.Drive;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/**
 * Downloads the content of one Drive file into memory.
 */
public final class FileGetTask implements Callable {

    public final Drive.Files.Get request;

    public FileGetTask(Drive.Files.Get request) {
        this.request = request;
    }

    @Override
    public final Object call() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        request.executeMediaAndDownloadTo(stream);
        return stream;
    }
}
