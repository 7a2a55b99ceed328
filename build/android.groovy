// The Android build steps that Maven lacks, run by gmavenplus in generate-sources:
// 1. unpacks every resolved AAR and points its artifact at its classes.jar, so the compiler and
//    surefire put it on the class path in its own scope;
// 2. rewrites the three forms of the unpacked library values that aapt v1 rejects;
// 3. merges the libraries' components, meta-data and permissions into the app's manifest;
// 4. makes R.java, R.txt and resources.ap_ with Debian's aapt, and an R for each library
//    package from its own R.txt with the app's final ids;
// 5. tells Robolectric where the merged manifest and the resources are.
import groovy.io.FileType
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

final String APP_PACKAGE = 'jalrira.com.imworking'
final String ANDROID_NS = 'http://schemas.android.com/apk/res/android'
final String FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

File base = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
File genDir = new File(target, 'generated-sources/r')
File symbolsDir = new File(target, 'aapt')
File mergedManifest = new File(target, 'AndroidManifest.xml')
File resourceApk = new File(target, 'resources.ap_')

def fixLibraryResources = { File res ->
    if (!res.directory) return
    res.eachFileRecurse(FileType.FILES) { File f ->
        if (!f.name.endsWith('.xml')) return
        String text = f.getText('UTF-8')
        String fixed
        if (f.parentFile.name.startsWith('values')) {
            fixed = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/<attr\b[^>]*>/) { String tag ->
                        tag.contains('name="android:') ? tag.replaceAll(/\s+format="[^"]*"/, '') : tag
                    }
        } else {
            fixed = text.replace('"@id/', '"@+id/')
        }
        if (fixed != text) f.setText(fixed, 'UTF-8')
    }
}

def unpack = { File aar, File dir ->
    dir.deleteDir()
    dir.mkdirs()
    new java.util.zip.ZipFile(aar).withCloseable { zip ->
        zip.entries().each { entry ->
            File out = new File(dir, entry.name)
            if (entry.directory) {
                out.mkdirs()
            } else {
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(entry) }
            }
        }
    }
}

// 1, 2: the AARs, unpacked once per version
List<File> libraries = []
project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    File dir = new File(aarRoot, "${artifact.groupId}_${artifact.artifactId}_${artifact.version}")
    File done = new File(dir, '.unpacked')
    if (!done.exists()) {
        unpack(artifact.file, dir)
        fixLibraryResources(new File(dir, 'res'))
        done.text = ''
    }
    artifact.file = new File(dir, 'classes.jar')
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    artifact.artifactHandler = handler
    if (artifact.scope != 'test') libraries << dir
}

// 3: the merged manifest
def factory = DocumentBuilderFactory.newInstance()
factory.namespaceAware = true
def parse = { File f ->
    String text = f.getText('UTF-8').replace('${applicationId}', APP_PACKAGE)
    factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes('UTF-8')))
}
def children = { node, String tag = null ->
    def list = []
    for (def c = node.firstChild; c != null; c = c.nextSibling) {
        if (c.nodeType == org.w3c.dom.Node.ELEMENT_NODE && (tag == null || c.tagName == tag)) list << c
    }
    list
}
def nameOf = { el -> el.getAttributeNS(ANDROID_NS, 'name') }
def packageOf = { File dir ->
    File mf = new File(dir, 'AndroidManifest.xml')
    mf.exists() ? parse(mf).documentElement.getAttribute('package') : ''
}

def doc = parse(new File(base, 'src/main/AndroidManifest.xml'))
def root = doc.documentElement
def application = children(root, 'application')[0]
libraries.each { File dir ->
    File mf = new File(dir, 'AndroidManifest.xml')
    if (!mf.exists()) return
    def lib = parse(mf).documentElement
    String pkg = lib.getAttribute('package')
    children(lib, 'uses-permission').each { p ->
        if (!children(root, 'uses-permission').any { nameOf(it) == nameOf(p) }) {
            root.insertBefore(doc.importNode(p, true), application)
        }
    }
    children(lib, 'application').each { libApp ->
        children(libApp).each { c ->
            if (c.tagName != 'meta-data' && nameOf(c).startsWith('.')) {
                c.setAttributeNS(ANDROID_NS, 'android:name', pkg + nameOf(c))
            }
            def same = children(application, c.tagName).find { nameOf(it) == nameOf(c) }
            if (same != null) {
                children(c).each { same.appendChild(doc.importNode(it, true)) }
            } else {
                application.appendChild(doc.importNode(c, true))
            }
        }
    }
}
target.mkdirs()
def transformer = TransformerFactory.newInstance().newTransformer()
transformer.setOutputProperty(OutputKeys.INDENT, 'yes')
mergedManifest.withOutputStream { transformer.transform(new DOMSource(doc), new StreamResult(it)) }

// 4: R and the resource package
genDir.deleteDir()
genDir.mkdirs()
symbolsDir.mkdirs()
List<String> command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                        '-M', mergedManifest.path, '-I', FRAMEWORK, '-J', genDir.path,
                        '-F', resourceApk.path, '--output-text-symbols', symbolsDir.path,
                        '-S', new File(base, 'src/main/res').path]
libraries.each { File dir ->
    File res = new File(dir, 'res')
    if (res.directory) command += ['-S', res.path]
}
command += ['-A', new File(base, 'src/main/assets').path]
def process = command.execute()
def output = new StringBuffer()
process.consumeProcessOutput(output, output)
if (process.waitFor() != 0) {
    throw new IllegalStateException("aapt failed:\n" + output)
}

Map<String, List<String>> appSymbols = [:]
new File(symbolsDir, 'R.txt').eachLine { String line ->
    def m = line =~ /^(int\[\]|int) (\w+) (\w+) (.*)$/
    if (m) appSymbols["${m[0][2]} ${m[0][3]}".toString()] = [m[0][1], m[0][4]]
}
Map<String, Set<String>> symbolsByPackage = [:].withDefault { new LinkedHashSet<String>() }
libraries.each { File dir ->
    File rtxt = new File(dir, 'R.txt')
    String pkg = packageOf(dir)
    if (!rtxt.exists() || !pkg || pkg == APP_PACKAGE) return
    rtxt.eachLine { String line ->
        def m = line =~ /^(int\[\]|int) (\w+) (\w+) /
        if (m) symbolsByPackage[pkg] << "${m[0][2]} ${m[0][3]}".toString()
    }
}
symbolsByPackage.each { String pkg, Set<String> keys ->
    Map<String, List<String>> fields = [:].withDefault { [] }
    keys.each { String key ->
        def value = appSymbols[key]
        if (value == null) return
        def (type, name) = key.split(' ')
        fields[type] << "        public static ${value[0]} ${name} = ${value[1]};".toString()
    }
    StringBuilder java = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    fields.each { String type, List<String> lines ->
        java << "    public static final class ${type} {\n" << lines.join('\n') << "\n    }\n"
    }
    java << "}\n"
    File out = new File(genDir, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = java.toString()
}
project.addCompileSourceRoot(genDir.path)

// 5: Robolectric's resources
File testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_merged_manifest=${mergedManifest.path}\n" +
        "android_resource_apk=${resourceApk.path}\n" +
        "android_custom_package=${APP_PACKAGE}\n"
