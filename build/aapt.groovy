// Unpacks the AAR dependencies and runs aapt once: library classes go into target/classes
// (test-scoped ones into target/test-classes), every res/ folder and assets/ folder goes into
// one aapt run that writes R (for the app and each library) and the resource package that
// Robolectric loads through test_config.properties.
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def base = project.basedir
def aars = new File(target, 'aars')
def rDir = new File(target, 'generated-sources/r')
def assets = new File(target, 'merged-assets')
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
[rDir, assets, classes, testClasses].each { it.mkdirs() }

def unzip = { File zip, File into, Closure<Boolean> keep ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory || !keep(e.name)) return
            def out = new File(into, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}
def copyAssets = { File dir ->
    if (dir.directory) dir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def out = new File(assets, dir.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        out.bytes = f.bytes
    }
}

def resDirs = []
def packages = new TreeSet<String>()
project.artifacts.each { a ->
    if (a.file == null) return
    def into = a.scope == 'test' ? testClasses : classes
    if (a.type == 'aar') {
        def dir = new File(aars, "${a.groupId}/${a.artifactId}")
        unzip(a.file, dir) { true }
        def jars = [new File(dir, 'classes.jar')]
        def libs = new File(dir, 'libs')
        if (libs.directory) libs.eachFileMatch(~/.*\.jar/) { jars << it }
        jars.findAll { it.exists() }.each { jar ->
            unzip(jar, into) { !it.startsWith('META-INF/') }
        }
        // each library's code reads the R of its manifest package
        def manifest = new File(dir, 'AndroidManifest.xml')
        if (manifest.exists() && a.scope != 'test') packages << (manifest.text =~ /package="([^"]+)"/)[0][1]
        def res = new File(dir, 'res')
        if (res.directory && a.scope != 'test') resDirs << res
        copyAssets(new File(dir, 'assets'))
    } else if (a.type == 'jar' && a.scope != 'test' && a.scope != 'provided') {
        unzip(a.file, assets) { it.startsWith('assets/') && !it.endsWith('/') }
    }
}
// jar assets were unpacked with their assets/ prefix
def jarAssets = new File(assets, 'assets')
if (jarAssets.directory) { copyAssets(jarAssets); jarAssets.deleteDir() }
copyAssets(new File(base, 'src/main/assets'))

def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'],
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', assets.path, '-J', rDir.path, '-F', new File(target, 'resources.ap_').path]
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(System.out, err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: " + err)
project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)
