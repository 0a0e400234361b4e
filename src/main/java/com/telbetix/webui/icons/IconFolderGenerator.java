/*
 * Copies icon PNGs into a LOOCUP_ICO folder tree, driven by the Desktop file images/images5.csv.
 * In each row the first three fields name the target as folder/folder/name.png, and the fourth
 * field names the source as a key and a name separated by dots. Both are parsed with ImageObject;
 * the key selects a Google, ios7 or telbetix source location on the Desktop. Rows that cannot be
 * parsed, or whose source file is missing, are logged and skipped, and files already at the target
 * are overwritten.
 */
package com.telbetix.webui.icons;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconFolderGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(IconFolderGenerator.class);

    private static final String DEFAULT_FOLDER = System.getProperty("user.home").replaceAll("\\\\", "/") + "/Desktop";
    private static final String CSV_PATH = DEFAULT_FOLDER + "/images/images5.csv";

    public static void main(String[] args) {
        Path csvPath = Paths.get(CSV_PATH);
        File csv = csvPath.toFile();
        if (!csv.exists() || csv.isDirectory()) {
            LOGGER.error("Il file non esiste oppure e' una directory.");
            return;
        }

        Path path;
        // Only the second argument is read, as the destination root; the first argument is not
        // used.
        if (args.length > 1)
            path = Paths.get(args[1]);
        else
            path = Paths.get(DEFAULT_FOLDER);

        File destFolder = path.toFile();
        if (!destFolder.exists() || destFolder.isFile()) {
            LOGGER.error("La cartella di destinazione non esiste oppure e' un file.");
            return;
        }

        String currentLine;

        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(csv), StandardCharsets.UTF_8))) {

                while ((currentLine = br.readLine()) != null) {
                    currentLine = new String(currentLine.getBytes(), StandardCharsets.UTF_8);
                    // Blank lines are skipped without logging, before the field count is checked.
                    if (currentLine.trim().isEmpty()) {
                        continue;
                    }

                    String[] fields = currentLine.split(";");
                    if (fields.length != 4) {
                        LOGGER.error("Impossibile leggere riga: " + currentLine);
                        continue;
                    }

                    // The separators are regular expressions for String.split, so the dot has to
                    // be escaped or it would match any character.
                    ImageObject codeObject = new ImageObject("\\;");
                    ImageObject iconObject = new ImageObject("\\.");

                    String codeText = fields[0] + ";" + fields[1] + ";" + fields[2];
                    // Quotes are removed and '*' becomes '-', so "A";"B";"C*1" becomes A;B;C-1.
                    codeText = codeText.replaceAll("\"", "");
                    codeText = codeText.replaceAll("\\*", "-");
                    
                    String iconText = fields[3].replaceAll("\"", "");
                    // The leading '.' is a regex wildcard, so any single character before Standard
                    // is removed with it: google.home.Standard becomes google.home.
                    iconText = iconText.replaceAll(".Standard", "");
                    
                    // Type 0 needs exactly three parts; type 1 needs a key of google, ios7 or
                    // telbetix with a valid part count.
                    boolean iniArray = codeObject.iniObject(0, codeText);

                    boolean iniIconObject = iconObject.iniObject(1, iconText);

                    if (!iniArray || !iniIconObject) {
                        LOGGER.warn("Impossibile leggere riga '" + currentLine + "'");
                        continue;
                    }

                    // An IOException thrown by the copy leaves this loop, so the remaining rows
                    // are not processed.
                    copyFile(codeObject, iconObject, path.resolve("LOOCUP_ICO"), currentLine);
                }
                LOGGER.info("Operazione terminata correttamente.");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: code A;B;C with icon telbetix.x.y copies Desktop/Bidone/LOOCUP_ICO/x/y.png to the
     * root's LOOCUP_ICO/A/B/C.png.
     */
    private static void copyFile(ImageObject codeObject, ImageObject iconObject, Path path, String currentLine)
            throws IOException {
        Path destPath;
        Path sourcePath;
        // The key is lower-cased here as in ImageObject.iniObject, so both match keys regardless
        // of case.
        switch (iconObject.getKey().toLowerCase()) {
        case "google":
            destPath = path.resolve(codeObject.getDefaultPath());
            if (!checkCreateDirectory(destPath)) {
                LOGGER.error("Impossibile creare cartella per '" + currentLine + "'");
                return;
            }
            sourcePath = Paths.get(iconObject.getGoogleFilename());
            break;
        case "ios7":
            destPath = path.resolve(codeObject.getDefaultPath());
            if (!checkCreateDirectory(destPath)) {
                LOGGER.error("Impossibile creare cartella per '" + currentLine + "'");
                return;
            }
            sourcePath = Paths.get(iconObject.getIosFilename());
            break;
        case "telbetix":
            destPath = path.resolve(codeObject.getDefaultPath());
            if (!checkCreateDirectory(destPath)) {
                LOGGER.error("Impossibile creare cartella per '" + currentLine + "'");
                return;
            }
            sourcePath = Paths.get(iconObject.getLoocupPath());
            break;
        default:
            LOGGER.warn("Tipo non ancora gestito: " + iconObject.getKey());
            return;
        }

        // The target folder was already created above, so a missing source can leave an empty
        // folder behind.
        File source = sourcePath.toFile();
        if (!source.exists()) {
            LOGGER.warn("Questo file non esiste: " + sourcePath);
            return;
        }

        Files.copy(sourcePath, destPath.resolve(codeObject.getDefaultFilename() + ".png"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Returns true when the path already exists; otherwise it creates the path with any missing
     * parents and reports whether that worked.
     */
    private static boolean checkCreateDirectory(Path dirPath) {
        File directory = dirPath.toFile();
        if (directory.exists())
            return true;

        return directory.mkdirs();
    }
}
