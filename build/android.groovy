// Android build steps that Maven lacks, run by gmavenplus in generate-sources:
// 1. each AAR's classes.jar and libs/*.jar, with their resources, go into target/classes (test-scope AARs: target/test-classes);
// 2. an R class per AAR package, linked by aapt or made from the AAR's R.txt;
// 3. aapt links the app's manifest and resources into the resource APK that Robolectric reads,
//    with the app's own R class, and test_config.properties points Robolectric at it.
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def rDir = new File(target, "generated-sources/r")
[classes, testClasses, rDir].each { it.mkdirs() }

def copy = { InputStream input, File out ->
    out.parentFile.mkdirs()
    out.withOutputStream { it << input }
}

def unzipJar = { InputStream input, File dir ->
    def zip = new java.util.zip.ZipInputStream(input)
    for (def e = zip.nextEntry; e != null; e = zip.nextEntry) {
        if (e.directory || e.name == "META-INF/MANIFEST.MF" || e.name ==~ /META-INF\/[^\/]*\.(SF|RSA|DSA)/) continue
        copy(zip, new File(dir, e.name))
    }
}

def writeR = { String pkg, String rTxt ->
    def types = new TreeMap<String, List<String>>()
    rTxt.eachLine { line ->
        def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
        if (!m) return
        def value = m[0][1] == "int[]" ? "new int[] " + m[0][4] : m[0][4]
        types.computeIfAbsent(m[0][2]) { [] } << "public static ${m[0][1]} ${m[0][3]} = ${value};".toString()
    }
    if (types.isEmpty()) return
    def file = new File(rDir, pkg.replace('.', '/') + "/R.java")
    file.parentFile.mkdirs()
    def text = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    types.each { type, fields ->
        text << "    public static final class ${type} {\n"
        fields.each { text << "        " << it << "\n" }
        text << "    }\n"
    }
    file.text = text << "}\n"
}

// Google's AARs read their own resources at run time: those are linked with the app's, so that
// their R ids are real. Other AARs' R classes come from R.txt (they don't resolve to resources).
def linked = { it.groupId.startsWith("com.google.android.gms") || it.groupId == "com.android.billingclient" }
def resDirs = ["${project.basedir}/src/main/res"]
def packages = []
project.artifacts.findAll { it.type == "aar" }.each { artifact ->
    def dir = artifact.scope == "test" ? testClasses : classes
    def aar = new ZipFile(artifact.file)
    aar.entries().findAll { it.name == "classes.jar" || (it.name.startsWith("libs/") && it.name.endsWith(".jar")) }
            .each { unzipJar(aar.getInputStream(it), dir) }
    def manifest = aar.getEntry("AndroidManifest.xml")
    def rTxt = aar.getEntry("R.txt")
    if (manifest != null && rTxt != null && artifact.scope != "test") {
        def pkg = (aar.getInputStream(manifest).text =~ /package="([^"]+)"/)[0][1]
        def res = aar.entries().findAll { it.name.startsWith("res/") && !it.directory }.toList()
        if (linked(artifact) && !res.isEmpty()) {
            def resDir = new File(target, "aar-res/${artifact.artifactId}")
            res.each { copy(aar.getInputStream(it), new File(resDir, it.name)) }
            resDirs << new File(resDir, "res").path
            packages << pkg
        } else {
            writeR(pkg, aar.getInputStream(rTxt).text)
        }
    }
    aar.close()
}

def apk = new File(target, "app-resources.apk")
def aapt = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "${project.basedir}/src/main/AndroidManifest.xml",
            "-I", project.properties["android.framework"], "-J", rDir.path, "-F", apk.path]
resDirs.each { aapt += ["-S", it] }
if (packages) aapt += ["--extra-packages", packages.join(":")]
def proc = aapt*.toString().execute()
def err = new StringBuilder()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed: " + err)

def config = new File(testClasses, "com/android/tools/test_config.properties")
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.path}\n" +
        "android_merged_manifest=${project.basedir}/src/main/AndroidManifest.xml\n" +
        "android_custom_package=com.cocos.game\n"
