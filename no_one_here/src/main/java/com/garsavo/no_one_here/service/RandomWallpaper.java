/*
 * Standalone program that picks up to 30 random 16:9 images from the user's Pictures and Desktop
 * folders and copies them into a new timestamped folder on the Desktop. main gathers candidates
 * through findImages, which walks both trees and filters them by extension and decoded aspect
 * ratio. It shuffles the matches and hands each chosen file to copyImage, which uses
 * makeUniquePath to avoid overwriting names already in the export folder. Results and errors are
 * printed to standard output.
 */
package com.garsavo.no_one_here.service;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class RandomWallpaper {

    private static final int EXPORT_COUNT = 30;

    public static void main(String[] args) {
        try {
            List<Path> images = findImages();

            if (images.isEmpty()) {
                System.out.println("Подходящие картинки 16:9 не найдены.");
                return;
            }

            Collections.shuffle(images);

            // Shuffling first and then taking at most EXPORT_COUNT yields a random subset; with
            // fewer than 30 matches, all of them are copied.
            List<Path> selectedImages = images.stream()
                    .limit(EXPORT_COUNT)
                    .toList();

            Path exportFolder = createExportFolder();

            for (Path image : selectedImages) {
                copyImage(image, exportFolder);
            }

            System.out.println("Найдено подходящих картинок: " + images.size());
            System.out.println("Скопировано картинок: " + selectedImages.size());
            System.out.println("Папка экспорта: " + exportFolder);

        } catch (Exception e) {
            System.out.println("Ошибка: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static List<Path> findImages() throws IOException {
        String userHome = System.getProperty("user.home");

        List<Path> folders = List.of(
                Paths.get(userHome, "Pictures"),
                Paths.get(userHome, "Desktop")
        );

        List<Path> images = new ArrayList<>();

        for (Path folder : folders) {
            // A missing folder is skipped, so when neither folder exists the list comes back
            // empty.
            if (!Files.exists(folder)) {
                continue;
            }

            // Files.walk descends the whole tree, and try-with-resources closes its directory
            // handles. Because Desktop is walked, export folders left by earlier runs are scanned
            // as well.
            try (Stream<Path> stream = Files.walk(folder)) {
                stream
                        .filter(Files::isRegularFile)
                        .filter(RandomWallpaper::isImage)
                        .filter(RandomWallpaper::is16by9)
                        .forEach(images::add);
            }
        }

        return images;
    }

    private static boolean isImage(Path path) {
        String name = path.getFileName().toString().toLowerCase();

        return name.endsWith(".jpg")
                || name.endsWith(".jpeg")
                || name.endsWith(".png")
                || name.endsWith(".bmp");
    }

    private static boolean is16by9(Path path) {
        try {
            // ImageIO.read decodes the whole image and returns null when no installed reader
            // accepts the file.
            BufferedImage image = ImageIO.read(path.toFile());

            if (image == null) {
                return false;
            }

            int width = image.getWidth();
            int height = image.getHeight();

            double ratio = (double) width / height;

            // The tolerance is 0.01: 1920x1080 gives 1.7778 exactly, 1366x768 gives 1.7786 and
            // passes, and 1280x800 gives 1.6 and fails.
            return Math.abs(ratio - (16.0 / 9.0)) < 0.01;

        } catch (Exception e) {
            // Unreadable or corrupt files count as not 16:9 instead of aborting the walk.
            return false;
        }
    }

    private static Path createExportFolder() throws IOException {
        String userHome = System.getProperty("user.home");

        String date = LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));

        Path exportFolder = Paths.get(userHome, "Desktop", "exported_" + date);

        // createDirectories also makes missing parents and does not fail when the folder already
        // exists, as happens when two runs start within the same second.
        return Files.createDirectories(exportFolder);
    }

    private static void copyImage(Path source, Path exportFolder) throws IOException {
        // Only the file name is kept, so same-named images from different source folders collide
        // here and get renamed.
        Path target = exportFolder.resolve(source.getFileName());
        target = makeUniquePath(target);
        // Without REPLACE_EXISTING, Files.copy throws if the target exists, which makeUniquePath
        // prevents.
        Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
    }

    private static Path makeUniquePath(Path path) {
        if (!Files.exists(path)) {
            return path;
        }

        String fileName = path.getFileName().toString();
        // The last dot splits name from extension: photo.final.jpg becomes photo.final_1.jpg, and
        // README with no dot becomes README_1.
        int dotIndex = fileName.lastIndexOf(".");

        String name = dotIndex == -1 ? fileName : fileName.substring(0, dotIndex);
        String extension = dotIndex == -1 ? "" : fileName.substring(dotIndex);

        Path parent = path.getParent();

        int counter = 1;

        // Counts up from 1 until a free name turns up; a file named .png yields _1.png.
        while (true) {
            Path candidate = parent.resolve(name + "_" + counter + extension);

            if (!Files.exists(candidate)) {
                return candidate;
            }

            counter++;
        }
    }
}
