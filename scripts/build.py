#!/usr/bin/env python3
"""The build steps Maven runs (see pom.xml), after it has copied the AARs and the Kotlin compiler into
target/ and written the class paths:
  main <excludes>  unpack the AARs, aapt (R classes, resource apk for Robolectric), kapt (Room),
                   kotlinc (with kotlin-android-extensions), javac; <excludes> are globs under
                   src/main/java left out of the build.
  test             kotlinc and javac for src/test/java."""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_PACKAGE, APP_ID = 'com.dratavo.code', 'com.dratavo.kiosk.myskin'
# Packages whose R class stands in the sources already.
KEEP_R = {'androidx.lifecycle.viewmodel.ktx'}


def t(*p):
    return os.path.join(T, *p)


def run(cmd):
    print('+', ' '.join(cmd[:6]), '...' if len(cmd) > 6 else '', flush=True)
    subprocess.run(cmd, check=True)


def classpath(name):
    with open(t(name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def files(root, exts, excludes=()):
    out = []
    for d, _, names in os.walk(root):
        for n in names:
            p = os.path.join(d, n)
            rel = os.path.relpath(p, root)
            if n.endswith(exts) and not any(fnmatch.fnmatch(rel, e) for e in excludes):
                out.append(p)
    return sorted(out)


def rewrite_res(src, dst):
    """aapt v1 reads AAR resources only after these rewrites (see BUILD-NOTES)."""
    for d, _, names in os.walk(src):
        for n in names:
            p = os.path.join(d, n)
            q = os.path.join(dst, os.path.relpath(p, src))
            os.makedirs(os.path.dirname(q), exist_ok=True)
            if not n.endswith('.xml') or os.path.basename(d).split('-')[0] != 'values':
                shutil.copyfile(p, q)
                continue
            text = open(p, encoding='utf-8').read()
            text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r'<attr \1', text)
            text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
            open(q, 'w', encoding='utf-8').write(text)


def unpack_aars():
    """Each AAR's classes into target/aar-classes, its res (rewritten) and assets kept apart."""
    res_dirs, assets, packages = [], [], []
    for aar in sorted(glob.glob(t('aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = t('aar', name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out + '.tmp')
            for jar in [os.path.join(out + '.tmp', 'classes.jar')] + glob.glob(os.path.join(out + '.tmp', 'libs', '*.jar')):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(t('aar-classes'))
            if os.path.isdir(os.path.join(out + '.tmp', 'res')):
                rewrite_res(os.path.join(out + '.tmp', 'res'), os.path.join(out + '.tmp', 'res2'))
            os.rename(out + '.tmp', out)
        if os.path.isdir(os.path.join(out, 'res2')) and os.listdir(os.path.join(out, 'res2')):
            res_dirs.append(os.path.join(out, 'res2'))
        if os.path.isdir(os.path.join(out, 'assets')):
            assets.append(os.path.join(out, 'assets'))
        m = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read())
        if m and res_dirs and res_dirs[-1].startswith(out) and m.group(1) not in KEEP_R:
            packages.append(m.group(1))
    return res_dirs, assets, packages


def merged_manifest():
    """The app's manifest with the application components of the AARs' manifests added, ${applicationId}
    filled in, as an Android build merges them (their tools: attributes are for the merger alone)."""
    parts = []
    for m in sorted(glob.glob(t('aar', '*', 'AndroidManifest.xml'))):
        a = re.search(r'<application\b[^>]*(?<!/)>(.*?)</application>', open(m, encoding='utf-8').read(), re.S)
        parts += [re.sub(r'\s+tools:\w+="[^"]*"', '', a.group(1).replace('${applicationId}', APP_ID))] if a else []
    text = open(os.path.join(ROOT, 'src/main/AndroidManifest.xml'), encoding='utf-8').read()
    with open(t('AndroidManifest.xml'), 'w', encoding='utf-8') as f:
        f.write(text.replace('</application>', ''.join(parts) + '</application>', 1))
    return t('AndroidManifest.xml')


def resources():
    res_dirs, aar_assets, packages = unpack_aars()
    manifest = merged_manifest()
    all_res = ([RES] if os.path.isdir(RES) else []) + res_dirs
    # aapt v1 resolves @id/x in another file only when x is declared already.
    ids = set()
    for d in all_res:
        for p in files(d, '.xml'):
            ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)', open(p, encoding='utf-8').read()))
    os.makedirs(t('ids-res', 'values'), exist_ok=True)
    with open(t('ids-res', 'values', 'ids.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    shutil.rmtree(t('assets'), ignore_errors=True)
    for a in aar_assets + [os.path.join(ROOT, 'src/main/assets')]:
        if os.path.isdir(a):
            shutil.copytree(a, t('assets'), dirs_exist_ok=True)
    os.makedirs(t('assets'), exist_ok=True)
    shutil.rmtree(t('generated-sources', 'r'), ignore_errors=True)
    os.makedirs(t('generated-sources', 'r'))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', t('generated-sources', 'r'),
           '--custom-package', R_PACKAGE, '--extra-packages', ':'.join(sorted(set(packages)) + [APP_ID]),
           '-M', manifest, '-I', FRAMEWORK,
           '-A', t('assets'), '-F', t('resources.apk'), '-S', t('ids-res')]
    for d in all_res:
        cmd += ['-S', d]
    run(cmd)
    cfg = t('test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=%s\n' % (t('resources.apk'), manifest,
                                                 t('assets'), R_PACKAGE))


def kotlinc(args, cp):
    jars = glob.glob(t('kotlinc', '*.jar'))
    opens = ['--add-opens=jdk.compiler/com.sun.tools.javac.%s=ALL-UNNAMED' % p for p in
             ('api', 'code', 'comp', 'file', 'jvm', 'main', 'parser', 'processing', 'tree', 'util')]
    run(['java', '-Xmx2g'] + opens + ['-cp', os.pathsep.join(jars), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
         '-no-stdlib', '-no-reflect', '-jvm-target', '1.8', '-Xskip-metadata-version-check', '-nowarn',
         # android-all keeps the @android.annotation.Nullable that the SDK's android.jar leaves out (it
         # has @RecentlyNullable, a warning): findViewById and the like stay platform types.
         '-Xnullability-annotations=@android.annotation:warn',
         '-cp', os.pathsep.join(cp)] + args)


def android_extensions():
    plugin = glob.glob(t('kotlinc', 'kotlin-android-extensions-*.jar'))[0]
    return ['-Xplugin=' + plugin, '-P', 'plugin:org.jetbrains.kotlin.android:package=' + R_PACKAGE,
            '-P', 'plugin:org.jetbrains.kotlin.android:variant=main;' + RES]


def javac(sources, cp, out):
    if sources:
        with open(t('javac-sources.txt'), 'w') as f:
            f.write('\n'.join('"%s"' % s for s in sources))
        run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-proc:none', '-Xlint:none',
             '-cp', os.pathsep.join(cp), '-d', out, '@' + t('javac-sources.txt')])


def main(excludes):
    resources()
    stubs = os.path.join(ROOT, 'stubs/java')
    sources = files(SRC, ('.kt', '.java'), excludes) + files(stubs, ('.kt', '.java'))
    sources += files(t('generated-sources', 'r'), '.java')
    cp = classpath('compile.classpath') + [t('aar-classes')]
    # Room's processor, through kapt; its own class path comes from scripts/room-compiler.xml.
    # kapt runs again only when a file of the database package is newer than its last output.
    stamp = t('kapt-sources', '.stamp')
    database = files(os.path.join(SRC, 'com/dratavo/code/database'), ('.kt', '.java'))
    if not os.path.exists(stamp) or max(map(os.path.getmtime, database)) > os.path.getmtime(stamp):
        for d in ('kapt-sources', 'kapt-stubs', 'kapt-classes'):
            shutil.rmtree(t(d), ignore_errors=True)
            os.makedirs(t(d))
        run(['mvn', '-q', '-f', os.path.join(ROOT, 'scripts/room-compiler.xml'), 'dependency:copy-dependencies',
             '-DoutputDirectory=' + t('room-compiler')])
        kapt = glob.glob(t('kotlinc', 'kotlin-annotation-processing-gradle-*.jar'))[0]
        k = 'plugin:org.jetbrains.kotlin.kapt3:'
        args = ['-Xplugin=' + kapt, '-P', k + 'sources=' + t('kapt-sources'), '-P', k + 'classes=' + t('kapt-classes'),
                '-P', k + 'stubs=' + t('kapt-stubs'), '-P', k + 'aptMode=stubsAndApt', '-P', k + 'correctErrorTypes=true']
        for jar in glob.glob(t('room-compiler', '*.jar')):
            args += ['-P', k + 'apclasspath=' + jar]
        kotlinc(args + android_extensions() + sources, cp)
        open(stamp, 'w').close()
    shutil.rmtree(t('kotlin-classes'), ignore_errors=True)
    sources += files(t('kapt-sources'), '.java')
    kotlinc(android_extensions() + ['-d', t('kotlin-classes')] + sources, cp)
    os.makedirs(t('classes'), exist_ok=True)
    javac([s for s in sources if s.endswith('.java')], cp + [t('kotlin-classes')], t('classes'))
    shutil.copytree(t('kotlin-classes'), t('classes'), dirs_exist_ok=True)


def test():
    # stubs/robolectric: stand-ins that plug into Robolectric (the CMA BLE peripheral).
    sources = files(os.path.join(ROOT, 'src/test/java'), ('.kt', '.java')) + files(os.path.join(ROOT, 'stubs/robolectric'), ('.kt', '.java'))
    # test-parameter-injector (Robolectric's) carries Kotlin module metadata that kotlinc 1.7 cannot read.
    cp = [p for p in classpath('test.classpath') if 'test-parameter-injector' not in p] + [t('classes'), t('aar-classes')]
    os.makedirs(t('test-classes'), exist_ok=True)
    if any(s.endswith('.kt') for s in sources):
        kotlinc(android_extensions() + ['-d', t('test-kotlin-classes')] + sources, cp)
        shutil.copytree(t('test-kotlin-classes'), t('test-classes'), dirs_exist_ok=True)
    javac([s for s in sources if s.endswith('.java')], cp + [t('test-classes')], t('test-classes'))


if __name__ == '__main__':
    if sys.argv[1] == 'main':
        main(sys.argv[2].split() if len(sys.argv) > 2 else [])
    else:
        test()
