#!/usr/bin/env python3
"""Build step for Maven (generate-sources): Maven puts no AAR on a class path and has no aapt.

Unzips each AAR's classes.jar (and libs/*.jar) into target/classes, or target/test-classes for
test-only AARs; links src/main/res with every AAR's res/ by Debian's aapt into R classes
(compiled into target/classes) and a resource apk; writes the test_config.properties through
which Robolectric finds that apk and the manifest.
Usage: android.py TARGET_DIR
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
framework = '/usr/share/android-framework-res/framework-res.apk'
classes, test_classes = f'{target}/classes', f'{target}/test-classes'
work = f'{target}/android'
shutil.rmtree(work, ignore_errors=True)
os.makedirs(work)


def unzip_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                    jar.extractall(dest, [n for n in jar.namelist() if n != 'META-INF/MANIFEST.MF'])


main_aars = sorted(glob.glob(f'{target}/aars/main/*.aar'))
main_names = {os.path.basename(a) for a in main_aars}
res_dirs, packages = [], []
for aar in main_aars:
    unzip_classes(aar, classes)
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if 'R.txt' not in names:
            continue
        package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        packages.append(package)
        if not any(n.startswith('res/') and not n.endswith('/') for n in names):
            continue
        z.extractall(f'{work}/{name}', [n for n in names if n.startswith('res/')])
    res_dirs.append(f'{work}/{name}/res')
    # aapt v1 knows only the long form of an id declaration.
    for values in glob.glob(f'{work}/{name}/res/values*/*.xml'):
        text = open(values, encoding='utf-8').read()
        fixed = re.sub(r'<id name=', '<item type="id" name=', text)
        fixed = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r'\1/>', fixed)
        if fixed != text:
            open(values, 'w', encoding='utf-8').write(fixed)
for aar in sorted(glob.glob(f'{target}/aars/all/*.aar')):
    if os.path.basename(aar) not in main_names:
        unzip_classes(aar, test_classes)

# android:lStar (API 31) is unknown to Debian's API 29 framework: declare it in a tiny extra
# "android" package at its real id, as androidx.core's R.txt gives it.
extra = f'{work}/lstar'
os.makedirs(f'{extra}/res/values')
open(f'{extra}/AndroidManifest.xml', 'w').write('<manifest package="android"/>\n')
open(f'{extra}/res/values/attrs.xml', 'w').write(
    '<resources><attr name="lStar" format="float"/>'
    '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
subprocess.run(['aapt', 'package', '-f', '-x', '-M', f'{extra}/AndroidManifest.xml',
                '-S', f'{extra}/res', '-F', f'{extra}/lstar.apk'], check=True)

r_java = f'{work}/r'
os.makedirs(r_java)
apk = f'{target}/resources.ap_'
manifest = f'{root}/src/main/AndroidManifest.xml'
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
       '-I', framework, '-I', f'{extra}/lstar.apk', '-J', r_java, '-F', apk,
       '-S', f'{root}/src/main/res']
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
# aapt warns at length about the extra package's late id: show its output only on failure.
result = subprocess.run(cmd, capture_output=True, text=True)
if result.returncode:
    sys.exit(result.stdout + result.stderr)
subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', classes]
               + glob.glob(f'{r_java}/**/R.java', recursive=True), check=True)

config = f'{test_classes}/com/android/tools'
os.makedirs(config, exist_ok=True)
with open(f'{config}/test_config.properties', 'w') as f:
    f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n'
            'android_custom_package=com.example.oneplanne\n')
