// Build step run by gmavenplus (pom.xml, generate-sources): stands in for what the Android Gradle plugin does.
// 1. copies src/main/java, less the files named in build/excluded.txt, to target/app-src (the compiled sources),
//    and adds stubs/java (stand-ins for SDKs that no registry serves) to the compiled sources;
// 2. unpacks every AAR dependency and puts its classes.jar on the class path in place of the .aar;
// 3. runs Debian's aapt on src/main/res and the AARs' res/ into target/resources.ap_, generating the R classes of
//    the library packages (the committed com.game.fastfun.R and com.soldarel.android.p1.R stay the ones compiled);
// 4. writes com/android/tools/test_config.properties, which tells Robolectric where the resources are.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def src = new File(base, 'src/main/java')
def appSrc = new File(target, 'app-src')
def excluded = new File(base, 'build/excluded.txt').readLines().collect { it.trim() }.findAll { it && !it.startsWith('#') }

// 1. sources
appSrc.deleteDir()
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString()
    if (excluded.any { rel == it || rel.startsWith(it.endsWith('/') ? it : it + '/') }) return
    def out = new File(appSrc, rel)
    out.parentFile.mkdirs()
    out.bytes = f.bytes
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(appSrc.path)
project.addCompileSourceRoot(new File(base, 'stubs/java').path)
def rDir = new File(target, 'generated-sources/r')
project.addCompileSourceRoot(rDir.path)

// SmartRefreshLayout 2.0.5 is built against the old support library: its class references are moved to the
// AndroidX and Material classes the app has (what Jetifier does for an Android build).
def supportMap = [
    'android/support/annotation/': 'androidx/annotation/',
    'android/support/design/widget/AppBarLayout': 'com/google/android/material/appbar/AppBarLayout',
    'android/support/design/widget/CoordinatorLayout': 'androidx/coordinatorlayout/widget/CoordinatorLayout',
    'android/support/v4/content/': 'androidx/core/content/',
    'android/support/v4/view/ViewPager': 'androidx/viewpager/widget/ViewPager',
    'android/support/v4/view/': 'androidx/core/view/',
    'android/support/v4/widget/': 'androidx/core/widget/',
    'android/support/v7/widget/RecyclerView': 'androidx/recyclerview/widget/RecyclerView',
    'android/support/v4/app/': 'androidx/fragment/app/',
]
def jetify = { File jar ->
    def remapper = new org.objectweb.asm.commons.Remapper() {
        String map(String name) {
            def e = supportMap.find { name.startsWith(it.key) }
            e ? e.value + name.substring(e.key.length()) : name
        }
    }
    def out = new ByteArrayOutputStream()
    new java.util.jar.JarOutputStream(out).withCloseable { jos ->
        new ZipFile(jar).withCloseable { zip ->
            zip.entries().each { e ->
                def bytes = zip.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def writer = new org.objectweb.asm.ClassWriter(0)
                    new org.objectweb.asm.ClassReader(bytes).accept(new org.objectweb.asm.commons.ClassRemapper(writer, remapper), 0)
                    bytes = writer.toByteArray()
                }
                jos.putNextEntry(new java.util.zip.ZipEntry(e.name))
                jos.write(bytes)
                jos.closeEntry()
            }
        }
    }
    jar.bytes = out.toByteArray()
}

// 2. AARs
def aarDir = new File(target, 'aar')
def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { a ->
    def dir = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.directory) return
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
            }
        }
    }
    def jar = new File(dir, 'classes.jar')
    if (a.groupId == 'io.github.scwang90' && jar.exists() && !new File(dir, 'jetified').exists()) {
        jetify(jar)
        new File(dir, 'jetified').text = ''
    }
    if (!jar.exists()) jar = new File(dir, 'empty.jar')
    if (!jar.exists()) new java.util.jar.JarOutputStream(new FileOutputStream(jar)).close()
    a.file = jar
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        // what Android 10's aapt can't read: <id> tags, a format on a framework attribute, an attribute named twice
        res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.text
            if (f.parentFile.name.startsWith('layout')) {
                // aapt2 allows an @id before its @+id; Android 10's aapt does not
                if (t.contains('"@id/')) f.text = t.replace('"@id/', '"@+id/')
                return
            }
            if (!f.parentFile.name.startsWith('values')) return
            def fixed = t.replaceAll(/<id name=/, '<item type="id" name=').replaceAll(/<attr format="[^"]*" name="android:/, '<attr name="android:').replaceAll(/(?s)<declare-styleable.*?<\/declare-styleable>/) { block ->
                def seen = [] as Set
                block.replaceAll(/<attr name="([^"]+)"\s*\/>/) { all, name -> seen.add(name) ? all : '' }
            }
            if (fixed != t) f.text = fixed
        }
        resDirs << res
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        packages << pkg
    }
}

// 3. aapt
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def apk = new File(target, 'resources.ap_')
def assets = new File(base, 'src/main/assets')
if (manifest.exists()) {
    rDir.deleteDir()
    rDir.mkdirs()
    def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors', '-m',
               '-M', manifest.path, '-I', project.properties['framework.res'], '-F', apk.path, '-J', rDir.path]
    if (appRes.isDirectory()) cmd += ['-S', appRes.path]
    if (assets.isDirectory()) cmd += ['-A', assets.path] // Robolectric's binary mode reads assets from the package
    resDirs.each { cmd += ['-S', it.path] }
    def extra = packages.findAll { it != 'com.game.fastfun' } + ['com.soldarel.android.p1']
    cmd += ['--extra-packages', extra.unique().join(':')]
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def text = proc.inputStream.text
    if (proc.waitFor() != 0) {
        throw new RuntimeException("aapt failed:\n" + text)
    }
    // the committed R classes are the compiled ones
    new File(rDir, 'com/game/fastfun/R.java').delete()
    new File(rDir, 'com/soldarel/android/p1/R.java').delete()
    def props = new File(target, 'classes/com/android/tools/test_config.properties')
    props.parentFile.mkdirs()
    props.text = "android_resource_apk=${apk.path}\nandroid_merged_manifest=${manifest.path}\n" +
            "android_merged_assets=${assets.path}\nandroid_custom_package=com.game.fastfun\n"
}
