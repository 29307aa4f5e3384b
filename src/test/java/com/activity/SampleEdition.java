package com.activity;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** The sample edition of stubs/data, unpacked where the app puts downloads, and the reader's launch intent. */
public final class SampleEdition {
    public static final String ID = "WAN20220722";

    public static File install(Context context) throws IOException {
        Path source = new File("stubs/data/editions/" + ID).toPath();
        Path target = new File(context.getFilesDir(), "WAN/.archive/" + ID).toPath();
        // the reader's working copy of the database is made anew from the edition's
        new File(context.getFilesDir(), ID + ".sqlite").delete();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path t = target.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return target.toFile();
    }

    /** The extras the app shell's EditionView sends. */
    public static Intent readerIntent(Context context) {
        return new Intent(context, SmediaReaderActivity.class)
                .putExtra("file_key", ID).putExtra("newsfeed_id", ID)
                .putExtra("date_info", "2022/07/22T00:00+0800").putExtra("publisher", "WAN")
                .putExtra("publication", "The West Australian").putExtra("folder_name", "WAN")
                .putExtra("copy_right_new", "The West").putExtra("article_box_enabled", true)
                .putExtra("isMagazine", "false");
    }
}
