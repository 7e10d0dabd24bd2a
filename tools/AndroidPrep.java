// Android resource + AAR preparation for a Maven-only (no Gradle, no Android SDK) build.
// Run by exec-maven-plugin in generate-sources as:  java tools/AndroidPrep.java   (JEP 330 single-file program)
// with system properties (see pom.xml). It:
//  1. extracts classes.jar (+ libs/*.jar) of every main AAR into target/classes, of test-only AARs into target/test-classes
//     (module-info and jar manifests skipped; META-INF/*.kotlin_module kept so Kotlin sees top-level functions);
//  2. copies every AAR's res/ into target/android/aar-res/NN-name, dropping -vNN qualifier dirs above the
//     framework level (29) and any reference to android: attrs/resources the API-29 framework-res.apk lacks (e.g. android:lStar);
//  3. merges assets (app first) into target/android/assets;
//  4. runs Debian's aapt (v1) once: R.java for the app package + --extra-packages (secondary app packages + every AAR package),
//     and a resource APK target/android/resources.ap_ (resources.arsc + compiled xml + assets + manifest);
//  5. writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Shared static state: main sets the paths and loads the framework name table before any AAR is
 * processed, processAar and filterXml update the counters and the R.txt buffer, and checkRFields
 * reads that buffer after aapt has run.
 */
public class AndroidPrep {
  /**
   * Assigned once at the start of main; work must be set before loadFramework and checkRFields
   * run, because both resolve their files under it.
   */
  static Path base, target, classesDir, testClassesDir, work;
  /**
   * Keyed by resource type such as "attr" or "color"; filled by loadFramework, and empty until it
   * runs, in which case known() rejects every name.
   */
  static Map<String, Set<String>> fw = new HashMap<>(); // type -> public framework names
  static int maxApi;
  /**
   * Only reported in the summary line; replaceIf and the attr rewrite in filterXml bump
   * filteredRefs once per removed or replaced match.
   */
  static int filteredRefs = 0, droppedDirs = 0;
  /**
   * Holds the text of every main AAR's R.txt, one file after another; checkRFields reads it line
   * by line.
   */
  static StringBuilder rTxt = new StringBuilder();

  public static void main(String[] a) throws Exception {
    // basedir defaults to the current directory, so every relative default below resolves against
    // it.
    base = Paths.get(System.getProperty("basedir", ".")).toAbsolutePath();
    target = base.resolve("target");
    classesDir = target.resolve("classes");
    testClassesDir = target.resolve("test-classes");
    work = target.resolve("android");
    String aapt = System.getProperty("aapt", "aapt");
    Path frameworkRes = Paths.get(System.getProperty("frameworkRes", "/usr/share/android-framework-res/framework-res.apk"));
    maxApi = Integer.parseInt(System.getProperty("frameworkApi", "29"));
    String appPackage = System.getProperty("appPackage");
    String extraAppPackages = System.getProperty("extraPackages", "");
    Path manifest = base.resolve(System.getProperty("manifest", "src/main/AndroidManifest.xml"));
    Path appRes = base.resolve(System.getProperty("res", "src/main/res"));
    Path appAssets = base.resolve(System.getProperty("assets", "src/main/assets"));
    Path genDir = base.resolve(System.getProperty("genDir", "target/generated-sources/r"));
    List<Path> mainAars = readList(base.resolve(System.getProperty("mainAars", "target/android/main-aars.txt")));
    List<Path> allAars = readList(base.resolve(System.getProperty("testAars", "target/android/test-aars.txt")));
    // removeAll relies on Path equality, so an AAR counts as main only if both lists spell its
    // path the same way.
    List<Path> testOnly = new ArrayList<>(allAars); testOnly.removeAll(mainAars);

    // up-to-date check
    StringBuilder fp = new StringBuilder();
    // The AAR entries go in as paths only, so changing an AAR's contents under an unchanged path
    // does not alter the hash.
    fp.append(mainAars).append(testOnly).append(aapt).append(frameworkRes).append(appPackage).append(extraAppPackages);
    // fingerprint records path, size and modification time, not file contents; this tool's own
    // source is included so editing it forces a rerun.
    for (Path p : List.of(manifest, appRes, appAssets, base.resolve("tools/AndroidPrep.java"))) fingerprint(p, fp);
    String hash = sha1(fp.toString());
    Path stamp = work.resolve("stamp");
    Path cfg = testClassesDir.resolve("com/android/tools/test_config.properties");
    // All four must hold; deleting the properties file or the R source directory is enough to
    // force a full run even with a matching stamp.
    if (Files.exists(stamp) && Files.readString(stamp).equals(hash) && Files.exists(cfg) && Files.exists(genDir)) {
      System.out.println("[AndroidPrep] up to date");
      return;
    }
    long t0 = System.currentTimeMillis();
    // Clearing these outputs keeps resources, assets or R files from AARs that have left the lists
    // from surviving into this run.
    deleteTree(work.resolve("aar-res")); deleteTree(work.resolve("assets")); deleteTree(genDir);
    Files.createDirectories(work); Files.createDirectories(classesDir); Files.createDirectories(testClassesDir);
    // Must come before processAar, because filterXml calls known(), which reads fw.
    loadFramework(aapt, frameworkRes);

    // app assets first (they win over library assets)
    Path mergedAssets = work.resolve("assets");
    Files.createDirectories(mergedAssets);
    // processAar copies a library asset only when no file exists at its destination, so a file the
    // app already placed here is never replaced.
    if (Files.isDirectory(appAssets)) copyTree(appAssets, mergedAssets);

    LinkedHashSet<String> packages = new LinkedHashSet<>();
    // Accepts colon, comma or whitespace as separators, e.g. "a.b, c.d:e.f" yields a.b, c.d and
    // e.f.
    for (String p : extraAppPackages.split("[:,\\s]+")) if (!p.isBlank()) packages.add(p.trim());
    List<Path> resDirs = new ArrayList<>();
    int idx = 0, classCount = 0;
    for (Path aar : mainAars) {
      idx++;
      // Example: the third AAR "core-1.9.0.aar" becomes "003-core-1.9.0"; the padded index keeps
      // directory names unique and sorted in list order.
      String name = String.format("%03d-%s", idx, aar.getFileName().toString().replaceAll("\\.aar$", ""));
      Path resOut = work.resolve("aar-res").resolve(name);
      AarInfo info = processAar(aar, classesDir, resOut, mergedAssets);
      classCount += info.classes;
      // Each library package is queued for --extra-packages so aapt also writes an R class under
      // that package.
      if (info.pkg != null && !info.pkg.equals(appPackage)) packages.add(info.pkg);
      if (info.hasRes) resDirs.add(resOut);
    }
    // Runs only after all main AARs are unpacked, since a macro defined in one library's res can
    // be used by another's.
    inlineMacros(work.resolve("aar-res"));
    for (Path aar : testOnly) {
      // Null resource and asset outputs mean test-only AARs contribute only classes; their R.txt
      // and res are skipped.
      AarInfo info = processAar(aar, testClassesDir, null, null);
      classCount += info.classes;
    }
    System.out.println("[AndroidPrep] " + mainAars.size() + " main AARs, " + testOnly.size() + " test-only AARs, "
        + classCount + " class files extracted; " + resDirs.size() + " res dirs; dropped " + droppedDirs
        + " res dirs above v" + maxApi + "; removed " + filteredRefs + " unknown framework refs");

    // aapt: one package with overlays (app res first = highest priority), R for every package
    Files.createDirectories(genDir);
    Path apk = work.resolve("resources.ap_");
    // -m creates package directories under genDir, and -f lets aapt overwrite an existing
    // resources.ap_.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", frameworkRes.toString(), "-J", genDir.toString(), "-F", apk.toString(),
        "-A", mergedAssets.toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    // Library res dirs are passed in mainAars order.
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    // Removes the app package in case extraPackages or an AAR named it, so it appears only as the
    // main package.
    packages.remove(appPackage);
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    // The exact command line is kept next to the outputs so the aapt step can be rerun by hand.
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    // stderr is merged into stdout, and all output is read before waitFor, so a full pipe cannot
    // block aapt.
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    Files.writeString(work.resolve("aapt.log"), out);
    if (rc != 0) {
      // Console output is cut at 20000 characters; the full text is already in aapt.log.
      System.err.println(out.length() > 20000 ? out.substring(0, 20000) : out);
      throw new RuntimeException("aapt failed (" + rc + "); full log in " + work.resolve("aapt.log"));
    }

    // The appPackage property is required: the path is derived from it, e.g. com.example.app gives
    // com/example/app/R.java, and a missing property throws here.
    checkRFields(genDir.resolve(appPackage.replace('.', '/')).resolve("R.java"));

    // Robolectric build-system config (read by RobolectricTestRunner / DefaultManifestFactory)
    Files.createDirectories(cfg.getParent());
    Properties props = new Properties();
    props.setProperty("android_merged_manifest", manifest.toString());
    props.setProperty("android_resource_apk", apk.toString());
    props.setProperty("android_custom_package", appPackage);
    // Properties.store escapes values as properties syntax and adds the given comment and a
    // timestamp line.
    try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "generated by tools/AndroidPrep.java"); }
    // The stamp is written last, so any failure earlier in the run leaves it stale and the next
    // build redoes everything.
    Files.writeString(stamp, hash);
    // The +1 counts the app package, which was removed from the set above.
    System.out.println("[AndroidPrep] aapt ok: R for " + (packages.size() + 1) + " packages, " + apk + " ("
        + (System.currentTimeMillis() - t0) + " ms)");
  }

  /**
   * pkg is null when the AAR has no manifest or no package attribute; hasRes turns true only after
   * at least one res file is written.
   */
  static class AarInfo { String pkg; boolean hasRes; int classes; }

  /**
   * Pass null for resOut and assetsOut to extract only jars and read the manifest package.
   */
  static AarInfo processAar(Path aar, Path classesOut, Path resOut, Path assetsOut) throws IOException {
    AarInfo info = new AarInfo();
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (InputStream in = z.getInputStream(e)) { info.classes += extractJar(in, classesOut); }
        } else if (n.equals("R.txt") && resOut != null) {
          // A newline follows each file so the last line of one AAR's R.txt never merges with the
          // first line of the next.
          rTxt.append(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8)).append('\n');
        } else if (n.equals("AndroidManifest.xml")) {
          String m = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
          // Takes the first package="..." found anywhere in the manifest text.
          Matcher mm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(m);
          if (mm.find()) info.pkg = mm.group(1);
        } else if (resOut != null && n.startsWith("res/")) {
          // Example: "res/values-v31/values.xml" gives rel "values-v31/values.xml" and dir
          // "values-v31"; files directly under res/ have no slash and are skipped.
          String rel = n.substring(4);
          int slash = rel.indexOf('/');
          if (slash < 0) continue;
          String dir = rel.substring(0, slash);
          // The version qualifier must end the name or be followed by '-': "drawable-v31" and
          // "values-night-v31" are dropped at API 29, "values-v21" is kept.
          Matcher v = Pattern.compile("-v(\\d+)(?:-|$)").matcher(dir);
          if (v.find() && Integer.parseInt(v.group(1)) > maxApi) { droppedDirs++; continue; }
          Path dst = resOut.resolve(rel);
          Files.createDirectories(dst.getParent());
          byte[] data = z.getInputStream(e).readAllBytes();
          // Only XML is rewritten; images and other binary resources are written byte for byte.
          if (n.endsWith(".xml")) {
            String x = filterXml(new String(data, StandardCharsets.UTF_8));
            // aapt1 needs @+id for ids first referenced before (or without) their definition; aapt2 doesn't
            if (!dir.startsWith("values")) x = x.replace("\"@id/", "\"@+id/");
            data = x.getBytes(StandardCharsets.UTF_8);
          }
          Files.write(dst, data);
          info.hasRes = true;
        } else if (assetsOut != null && n.startsWith("assets/")) {
          Path dst = assetsOut.resolve(n.substring(7));
          // The first AAR, or the app, to supply an asset path keeps it; later duplicates are
          // ignored.
          if (!Files.exists(dst)) { Files.createDirectories(dst.getParent()); Files.copy(z.getInputStream(e), dst); }
        }
      }
    }
    return info;
  }

  /**
   * Returns the number of .class files written; later jars overwrite earlier ones at the same
   * path, so for a duplicated class the last jar extracted wins.
   */
  static int extractJar(InputStream in, Path out) throws IOException {
    int count = 0;
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      String n = e.getName();
      // Jar signature files (.SF, .RSA, .DSA) are skipped as well as the manifest and module-info.
      if (e.isDirectory() || n.endsWith("module-info.class") || n.equals("META-INF/MANIFEST.MF")
          || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
      Path dst = out.resolve(n);
      Files.createDirectories(dst.getParent());
      Files.copy(zin, dst, StandardCopyOption.REPLACE_EXISTING);
      if (n.endsWith(".class")) count++;
    }
    return count;
  }

  // --- filtering of framework references the API-29 framework-res.apk doesn't have ---
  static final Pattern ITEM = Pattern.compile("<item\\s+name=\"android:([A-Za-z0-9_.]+)\"[^>]*?(?:/>|>[^<]*</item>)");
  /**
   * Matches <attr name="android:x"/> or an empty-bodied form, as found inside declare-styleable.
   */
  static final Pattern ATTR_DECL = Pattern.compile("<attr\\b[^>]*?name=\"android:([A-Za-z0-9_.]+)\"[^>]*?(?:/>|>\\s*</attr>)");
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"[^\"]*\"");
  static final Pattern REF = Pattern.compile("[@?]\\*?android:(?:([a-z\\-]+)/)?([A-Za-z0-9_.]+)");
  /**
   * The backreference requires the same closing tag, and [^<]* restricts matches to elements with
   * plain text content and no children.
   */
  static final Pattern VALUE_ELEM = Pattern.compile("<(item|color|dimen|string|drawable|integer|bool|style)\\b[^>]*?>[^<]*</\\1>");

  static String filterXml(String s) {
    // aapt1 doesn't know the <id name=".."/> shorthand
    s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
    // aapt1 rejects fractions in <dimen>; the <item type="dimen"> form is accepted
    s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
    // Every later step concerns android: names, so files without that text skip the framework
    // table entirely.
    if (!s.contains("android:")) return s;
    // Drops style items that set a framework attr absent from the table.
    s = replaceIf(s, ITEM, m -> !known("attr", m.group(1)));
    // unknown framework attr in a declare-styleable (e.g. core's ColorStateListItem / android:lStar): library code
    // references R.styleable.<Styleable>_android_<attr>, so keep that field by declaring a local attr "android_<attr>"
    // (same generated field name; it just never receives the framework value)
    s = ATTR_DECL.matcher(s).replaceAll(m -> {
      // Known attrs are kept verbatim; quoteReplacement stops any $ or \ in the matched text being
      // read as a group reference.
      if (known("attr", m.group(1))) return Matcher.quoteReplacement(m.group());
      filteredRefs++;
      return "<attr name=\"android_" + m.group(1) + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
    });
    // aapt1: a framework attr inside declare-styleable must not carry format= (aapt2 tolerates it)
    s = ATTR_DECL.matcher(s).replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
    // Removes the whole attribute, leading whitespace included, if the attr is unknown or its
    // value points at an unknown resource, e.g. android:tint="@android:color/x" when color/x is
    // not public.
    s = replaceIf(s, XML_ATTR, m -> !known("attr", m.group(1)) || refUnknown(m.group()));
    // value elements (<item>, <color>, ...) whose text points at a framework resource that doesn't exist at API 29
    s = replaceIf(s, VALUE_ELEM, m -> refUnknown(m.group()));
    return s;
  }

  static boolean refUnknown(String text) {
    Matcher r = REF.matcher(text);
    while (r.find()) {
      String type = r.group(1) == null ? "attr" : r.group(1);
      if (!known(type, r.group(2))) return true;
    }
    return false;
  }

  // aapt1 has no <macro>: drop the definitions and inline @macro/x references (material >= 1.7)
  static void inlineMacros(Path root) throws IOException {
    // No aar-res directory exists when no main AAR had res, so there is nothing to inline.
    if (!Files.isDirectory(root)) return;
    List<Path> xmls;
    // Two passes: every definition in every file is collected and stripped first, so a reference
    // resolves regardless of which file defines it.
    try (Stream<Path> s = Files.walk(root)) { xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
    Map<String, String> macros = new HashMap<>();
    for (Path f : xmls) {
      String t = Files.readString(f);
      if (!t.contains("<macro")) continue;
      Matcher m = MACRO.matcher(t);
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
      Files.writeString(f, MACRO.matcher(t).replaceAll(""));
    }
    if (macros.isEmpty()) return;
    for (Path f : xmls) {
      String t = Files.readString(f);
      if (!t.contains("@macro/")) continue;
      // Up to five rounds handle macros whose values name other macros; an unknown name is put
      // back unchanged, so its reference survives.
      for (int i = 0; i < 5 && t.contains("@macro/"); i++)
        t = MACRO_REF.matcher(t).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
      Files.writeString(f, t);
    }
    System.out.println("[AndroidPrep] inlined " + macros.size() + " <macro> definitions");
  }

  // every field a library's R.txt promises must exist in the generated R (else NoSuchFieldError at run time)
  static void checkRFields(Path rJava) throws IOException {
    Set<String> have = new HashSet<>();
    String type = null;
    // Tracks the nested class most recently opened, line by line, so each field is keyed as
    // "class/field".
    Pattern cls = Pattern.compile("public static final class (\\w+) \\{");
    Pattern fld = Pattern.compile("public static final int(?:\\[\\])? (\\w+)\\s*=");
    for (String l : Files.readAllLines(rJava)) {
      Matcher c = cls.matcher(l);
      if (c.find()) { type = c.group(1); continue; }
      Matcher f = fld.matcher(l);
      if (f.find() && type != null) have.add(type + "/" + f.group(1));
    }
    Set<String> missing = new TreeSet<>();
    for (String l : rTxt.toString().split("\n")) {
      // An R.txt line such as "int attr colorPrimary 0x7f040001" yields the key
      // "attr/colorPrimary"; int[] styleable lines are keyed the same way.
      String[] t = l.trim().split("\\s+");
      if (t.length >= 3 && !have.contains(t[1] + "/" + t[2])) missing.add(t[1] + "/" + t[2]);
    }
    Files.write(work.resolve("missing-r-fields.txt"), missing);
    System.out.println("[AndroidPrep] R fields listed in AAR R.txt files but absent from the generated R: " + missing.size()
        + (missing.isEmpty() ? "" : " (see " + work.resolve("missing-r-fields.txt") + ")"));
  }

  /**
   * Takes the Matcher rather than a string so callers can read capture groups.
   */
  interface Pred { boolean test(Matcher m); }
  /**
   * Removes each match for which pred is true, counting each removal in filteredRefs, and copies
   * every other match and the text between matches unchanged.
   */
  static String replaceIf(String s, Pattern p, Pred pred) {
    Matcher m = p.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      boolean drop = pred.test(m);
      if (drop) filteredRefs++;
      m.appendReplacement(sb, Matcher.quoteReplacement(drop ? "" : m.group()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static boolean known(String type, String name) {
    Set<String> names = fw.get(type);
    // A type absent from fw means unknown; otherwise the name matches either as written or with
    // dots turned into underscores, e.g. "Theme.Material" or "Theme_Material".
    return names != null && names.contains(name.replace('.', '_')) || names != null && names.contains(name);
  }

  static void loadFramework(String aapt, Path frameworkRes) throws Exception {
    // The cache sits outside the directories cleared in main, so once written it is reused on
    // every later run.
    Path cache = work.resolve("framework-public.txt");
    List<String> lines;
    if (Files.exists(cache)) lines = Files.readAllLines(cache);
    else {
      Process p = new ProcessBuilder(aapt, "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
      // Example dump line: "spec resource 0x01010000 android:attr/theme: flags=0x40000000" is
      // stored as "attr/theme".
      Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z\\-]+)/([^:]+): flags=0x([0-9a-f]+)");
      lines = new ArrayList<>();
      try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
        for (String l; (l = br.readLine()) != null; ) {
          Matcher m = spec.matcher(l);
          // Only entries with bit 0x40000000 set in the spec flags, the public flag in aapt's spec
          // dump, are kept.
          if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) lines.add(m.group(1) + "/" + m.group(2));
        }
      }
      // Waits only after the output has been read to the end.
      p.waitFor();
      Files.write(cache, lines);
    }
    for (String l : lines) {
      int i = l.indexOf('/');
      // Splits at the first '/', so a name that itself contains '/' stays whole.
      fw.computeIfAbsent(l.substring(0, i), k -> new HashSet<>()).add(l.substring(i + 1));
    }
  }

  // --- small file helpers ---
  static List<Path> readList(Path f) throws IOException {
    // A missing list file means no AARs rather than an error.
    if (!Files.exists(f)) return new ArrayList<>();
    // Entries are separated by the platform path separator (':' on Unix); blank entries are
    // dropped.
    return Arrays.stream(Files.readString(f).trim().split(File.pathSeparator))
        .filter(x -> !x.isBlank()).map(x -> Paths.get(x.trim())).collect(Collectors.toCollection(ArrayList::new));
  }
  static void fingerprint(Path p, StringBuilder sb) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Sorting makes the fingerprint independent of directory walk order; a missing path
      // contributes nothing.
      for (Path f : s.sorted().collect(Collectors.toList()))
        if (Files.isRegularFile(f)) sb.append(f).append(Files.size(f)).append(Files.getLastModifiedTime(f)).append('\n');
    }
  }
  static String sha1(String s) throws Exception {
    byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
    StringBuilder sb = new StringBuilder();
    // Gives 40 lowercase hex digits.
    for (byte b : d) sb.append(String.format("%02x", b));
    return sb.toString();
  }
  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      // The walk lists a directory before its contents, so each parent exists before its files are
      // copied.
      for (Path f : s.collect(Collectors.toList())) {
        Path d = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(d);
        else Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts children before their parents, so each directory is empty when it is
      // deleted.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }
}
