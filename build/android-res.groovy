// Runs at `generate-sources` through maven-scripting-plugin:eval. Maven re-resolved the dependencies just before
// this mojo (build/aar-deps.groovy changed them), so every AAR is in the local repository now.
//  1. Unpacks each AAR into target/aar/<group path>/<artifactId>/<version>/ (without res/*-v31 ... -v36: aapt 10
//     knows API 29 only) and puts its classes.jar (and libs/*.jar) on the compile and test classpaths instead of the .aar.
//  2. Compiles app + library resources with Debian's aapt into target/android/resources.ap_ and generates the
//     library R classes (androidx.appcompat.R, ...) into target/generated-sources/r. The app's own R.java that aapt
//     writes is deleted: the project keeps a hand-written R.java whose ids res/values/public.xml pins.
//  3. Writes com/android/tools/test_config.properties (as the Android Gradle plugin does) for Robolectric.
import groovy.xml.XmlNodePrinter
import groovy.xml.XmlParser
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.resolver.filter.ArtifactFilter

def target = new File(project.build.directory)
def appPackage = project.properties['android.package']
def framework = '/usr/share/android-framework-res/framework-res.apk'
def tooNew = ~/^res\/[^\/]+-v(3[1-9]|[4-9]\d)(-[^\/]*)?\/.*/      // res/<qualifiers>-v31.../ and newer
// Resource XML written for aapt2 that aapt 10 rejects: forward references "@id/x" (aapt 10 needs "@+id/x"),
// <id name=".."/> in values, a format on an android: attr in a styleable
def aapt1 = { String xml ->
  xml.replace('"@id/', '"@+id/').replaceAll(/<id(\s)/, '<item type="id"$1').replace('</id>', '</item>')
     .replaceAll(/<attr\b[^>]*name="android:[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
}
project.artifactFilter = { true } as ArtifactFilter      // this mojo asked for no resolution: look at all artifacts
def aars = project.artifacts.findAll { it.type == 'aar' }.collect { a ->
  def dir = new File(target, "aar/${a.groupId.replace('.', '/')}/${a.artifactId}/${a.baseVersion}")
  if (!dir.isDirectory() || dir.lastModified() < a.file.lastModified()) {
    dir.deleteDir()
    new ZipFile(a.file).withCloseable { zip ->
      zip.entries().findAll { !it.directory && !(it.name ==~ tooNew) && !it.name.contains('..') }.each { e ->
        def f = new File(dir, e.name); f.parentFile.mkdirs()
        if (e.name ==~ /res\/.*\.xml/) f.text = aapt1(zip.getInputStream(e).getText('UTF-8'))
        else f.withOutputStream { it << zip.getInputStream(e) }
      }
    }
  }
  [artifact: a, dir: dir]
}

new File(target, 'dependencies.txt').text =        // what resolved, for the record
    project.artifacts.collect { "${it.groupId}:${it.artifactId}:${it.type}:${it.version}:${it.scope}" }.sort().join('\n') + '\n'

// 1. classpath
def jar = new DefaultArtifactHandler('jar'); jar.addedToClasspath = true; jar.language = 'java'
def libsJars = []
aars.each { m ->
  def a = m.artifact
  if (!new File(m.dir, 'classes.jar').exists()) return     // resource-only AAR: stays off the classpath
  a.artifactHandler = jar
  a.file = new File(m.dir, 'classes.jar')
  new File(m.dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
    def l = new org.apache.maven.artifact.DefaultArtifact(a.groupId, "${a.artifactId}-libs-${j.name}", a.version, a.scope, 'jar', null, jar)
    l.file = j; libsJars << l
  }
}
if (libsJars) project.resolvedArtifacts = new LinkedHashSet(project.artifacts + libsJars)

// 2. resources
def out = new File(target, 'android'); out.mkdirs()
def rDir = new File(target, 'generated-sources/r'); rDir.deleteDir(); rDir.mkdirs()
def aaptR = new File(out, 'aapt-r'); aaptR.deleteDir(); aaptR.mkdirs()
// Merged manifest (simplified): the app's manifest plus the <activity> elements that AARs declare (e.g.
// fragment-testing's EmptyFragmentActivity). Providers such as androidx.startup's InitializationProvider are not merged.
def manifest = new File(out, 'AndroidManifest.xml')
def appManifest = new XmlParser(false, false).parse(new File(project.basedir, 'src/main/AndroidManifest.xml'))
def declared = appManifest.application[0].'*'.collect { it.@'android:name' } as Set
aars.each { m ->
  def f = new File(m.dir, 'AndroidManifest.xml')
  if (f.exists()) new XmlParser(false, false).parse(f).application.'*'.findAll {
    it.name() in ['activity', 'activity-alias'] && declared.add(it.@'android:name')
  }.each { a -> a.attributes().keySet().removeAll { it.startsWith('tools:') }; appManifest.application[0].append(a) }
}
def sw = new StringWriter(); new XmlNodePrinter(new PrintWriter(sw)).print(appManifest)
manifest.text = sw.toString().replace('${applicationId}', appPackage)
def assets = new File(project.basedir, 'src/main/assets')
def apk = new File(out, 'resources.ap_')
// aapt 10's framework (API 29) lacks android:attr/lStar (API 31), which androidx.core's styleable ColorStateListItem
// uses, and android:dataExtractionRules (API 31) of the manifest; -I a tiny extra "android" package that defines
// just those attributes with their real ids.
def fwExt = new File(out, 'framework-ext'); new File(fwExt, 'res/values').mkdirs()
new File(fwExt, 'AndroidManifest.xml').text = '<manifest package="android"/>'
new File(fwExt, 'res/values/attrs.xml').text =
    '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/>' +
    '<attr name="dataExtractionRules" format="reference"/><public type="attr" name="dataExtractionRules" id="0x0101063e"/></resources>'
def run = { List<String> c ->
  def p = c.execute(); def o = new StringBuilder(); p.waitForProcessOutput(o, o)
  if (p.exitValue() != 0) throw new IllegalStateException("failed: ${c.join(' ')}\n${o}")
}
run(['aapt', 'package', '-f', '-x', '-M', "${fwExt}/AndroidManifest.xml", '-S', "${fwExt}/res", '-F', "${fwExt}.apk"])
// aapt 10 has no "navigation" resource type: compile res/navigation as type "transition" (also binary XML,
// same ids via public.xml, R.navigation.* in the hand-written R.java keeps working) in a copy of src/main/res.
def appRes = new File(out, 'res'); appRes.deleteDir()
new File(project.basedir, 'src/main/res').eachFileRecurse(groovy.io.FileType.FILES) { f ->
  def rel = project.basedir.toPath().resolve('src/main/res').relativize(f.toPath()).toString()
  if (rel.startsWith('transition')) throw new IllegalStateException('res/transition is used for navigation graphs')
  def dest = new File(appRes, rel.replaceFirst(/^navigation/, 'transition')); dest.parentFile.mkdirs()
  if (f.name.endsWith('.xml')) dest.text = aapt1(f.text.replace('@navigation/', '@transition/').replace('type="navigation"', 'type="transition"'))
  else dest.bytes = f.bytes
}
// aapt 10 only pins <public type="id"> names that a values file defines (aapt2 also takes @+id/ in layouts)
def publicIds = appRes.listFiles().findAll { it.name.startsWith('values') }.collectMany { d ->
  d.listFiles().collectMany { f -> (f.text =~ /<public\s[^>]*type="id"[^>]*name="([^"]+)"|<public\s[^>]*name="([^"]+)"[^>]*type="id"/).collect { it[1] ?: it[2] } }
}.unique()
new File(appRes, 'values/public-ids-generated.xml').text =
    "<resources>${publicIds.collect { "<item type=\"id\" name=\"${it}\"/>" }.join('')}</resources>"
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path, '-I', framework, '-I', "${fwExt}.apk",
           '-F', apk.path, '-J', aaptR.path]
([appRes] + aars.collect { new File(it.dir, 'res') }).findAll { it.isDirectory() }
    .each { cmd += ['-S', it.path] }        // first -S wins: app, then libraries in dependency order
if (assets.isDirectory()) cmd += ['-A', assets.path]
new File(out, 'aapt-command.txt').text = cmd.join(' ')
run(cmd)

// Library R classes (androidx.core.R, ...): the symbols in each AAR's R.txt, with the ids aapt gave them in the app's
// R.java. (aapt --extra-packages would copy the whole 2 MB app R into each of the ~45 packages: 100 MB of Java.)
// aapt's R.java for the app package itself stays in target/android/aapt-r, out of compilation.
def ids = [:].withDefault { [:] }
(new File(aaptR, appPackage.replace('.', '/') + '/R.java').text =~ /(?s)public static final class (\w+) \{(.*?)\n    \}/).each { all, type, body ->
  (body =~ /public static final int(\[\])? (\w+) ?= ?([^;]+);/).each { f, arr, name, v ->
    ids[type][name] = "public static final int${arr ?: ''} ${name} = ${v.replaceAll(/\s+/, ' ')};"
  }
}
def libPackages = [] as Set
aars.each { m ->
  def rTxt = new File(m.dir, 'R.txt')
  def pkg = (new File(m.dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)[0][1]
  // a library R class that the project commits (androidx.cardview.R) is not generated again
  if (!rTxt.length() || pkg == appPackage || new File(project.basedir, "src/main/java/${pkg.replace('.', '/')}/R.java").exists() || !libPackages.add(pkg)) return
  def byType = rTxt.readLines()*.split(' ').findAll { it.size() > 2 }.groupBy { it[1] }
  def src = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
  byType.each { type, syms ->
    src << "  public static final class ${type} {\n"
    syms.collect { ids[type == 'navigation' ? 'transition' : type][it[2]] }.findAll().unique().each { src << "    ${it}\n" }
    src << "  }\n"
  }
  def f = new File(rDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.text = src << "}\n"
}
project.addCompileSourceRoot(rDir.path)
log.info("aapt: ${aars.size()} AARs, R classes for ${libPackages.size()} library packages")

// 3. Robolectric (binary resources mode) finds the compiled resources through this file on the test classpath
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.path}
android_merged_resources=${appRes.path}
android_merged_assets=${assets.path}
android_resource_apk=${apk.path}
android_custom_package=${appPackage}
"""
