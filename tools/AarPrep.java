// Build step run by Maven (exec-maven-plugin): puts the classes of every AAR on the class path,
// extracts their resources and runs Debian's aapt once to make R.java for the app and every
// library package, and the resources apk that Robolectric reads.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarPrep {
    // MultiSlider 1.2 names support-library classes that androidx.core now holds.
    static final String[][] RENAMES = {
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
    };

    /**
     * Takes the build directory, the framework resources passed to aapt with -I, and the folder
     * for R.java; aapt runs once, after every AAR is unpacked, because each main AAR with
     * resources adds a -S option and a package.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String frameworkRes = args[1];
        Path rDir = Paths.get(args[2]);
        List<String> packages = new ArrayList<>();
        // --auto-add-overlay lets each later -S folder add resources the earlier ones lack, and -m
        // makes package folders under -J.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes, "-S", "src/main/res"));
        for (String scope : new String[] {"main", "test"}) {
            Path dir = target.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path aar : aars) {
                    String name = aar.getFileName().toString().replace(".aar", "");
                    // A test AAR whose file name is also among the main AARs is skipped, so its
                    // classes land only in classes.
                    if (scope.equals("test") && Files.exists(target.resolve("aars/main").resolve(aar.getFileName()))) continue;
                    Path res = target.resolve("aar-res").resolve(name);
                    // Class names are rewritten by RENAMES in every AAR except those whose file
                    // name starts with androidx.
                    String pkg = unpack(aar, classes, res, !name.startsWith("androidx."));
                    // Test AAR resources are extracted but never given to aapt, and a main AAR
                    // with no res folder adds no extra package.
                    if (scope.equals("main") && Files.isDirectory(res.resolve("res"))) {
                        command.addAll(List.of("-S", res.resolve("res").toString()));
                        packages.add(pkg);
                    }
                }
            }
        }
        Files.createDirectories(rDir);
        if (Files.isDirectory(Paths.get("src/main/assets"))) command.addAll(List.of("-A", "src/main/assets"));
        // --extra-packages makes aapt write an R.java for each library package as well; -F writes
        // the resources apk.
        command.addAll(List.of("--extra-packages", String.join(":", packages), "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * Returns the first package="..." value in the AAR's AndroidManifest.xml, or null when there
     * is no manifest or no such attribute.
     */
    static String unpack(Path aar, Path classes, Path res, boolean rename) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unjar(data, classes, rename);
                } else if (n.startsWith("res/")) {
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        // A self-closing <id name="x"/> becomes <item type="id" name="x"/>; an
                        // <id> with other attributes or a closing tag is left as it is.
                        data = new String(data, StandardCharsets.UTF_8)
                                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .getBytes(StandardCharsets.UTF_8);
                    }
                    // n still starts with res/, so the file lands in aar-res/<name>/res, the
                    // folder main checks for.
                    write(res.resolve(n), data);
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(data, StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        return pkg;
    }

    /**
     * META-INF entries are dropped; a class already in the folder from another jar is overwritten.
     */
    static void unjar(byte[] jar, Path classes, boolean rename) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                byte[] data = in.readAllBytes();
                if (rename && e.getName().endsWith(".class")) data = renameClasses(data);
                write(classes.resolve(e.getName()), data);
            }
        }
    }

    static void write(Path path, byte[] data) throws IOException {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    }

    /** Rewrites the class file's UTF-8 constants by RENAMES; the rest is copied as it is. */
    static byte[] renameClasses(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The two ints are the magic number and the minor and major versions; the pool count
        // follows, with entries numbered from 1 to count - 1.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1:
                    // Tag 1 is a CONSTANT_Utf8 entry, a two-byte length and modified UTF-8 as
                    // readUTF and writeUTF use, so the new length is written with it;
                    // android/support/v4/content/X becomes androidx/core/content/X.
                    String s = in.readUTF();
                    for (String[] r : RENAMES) s = s.replace(r[0], r[1]);
                    out.writeUTF(s);
                    continue;
                // Long and Double hold 8 bytes and take two pool slots, hence the extra i++.
                case 5: case 6: size = 8; i++; break;
                // Integer, Float, the three member refs, NameAndType, Dynamic and InvokeDynamic
                // hold 4 bytes; MethodHandle holds 3.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
                case 15: size = 3; break;
                // The rest, such as Class, String and MethodType, hold one two-byte index.
                default: size = 2;
            }
            out.write(in.readNBytes(size));
        }
        // Everything after the pool refers to it by index, and renaming changes no index, so it is
        // copied unchanged.
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }
}
