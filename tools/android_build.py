#!/usr/bin/env python3
"""Android build step that Maven runs before it compiles (pom.xml, phase generate-sources).

Maven puts no AAR on a class path and has no Android resource step, so this script, with Debian's aapt:
1. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes);
2. merges the AARs' manifests into src/main/AndroidManifest.xml, as Android's build does;
3. makes the R classes of the app and of every AAR package, and the resource apk, from src/main/res and the
   AARs' res, and merges the assets;
4. tells Robolectric where these are (com/android/tools/test_config.properties on the test class path).
Usage: android_build.py ANDROID_ALL_JAR  (run from the project folder; AARs in target/aars and target/test-aars)
"""
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
NAME = '{%s}name' % ANDROID
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
OUT = os.path.abspath('target/android')
COMPONENTS = {'activity', 'activity-alias', 'service', 'receiver', 'provider'}


def run(*args):
    return subprocess.run(args, check=True, capture_output=True, text=True).stdout


def unpack_classes(aar, dest):
    for name in aar.namelist():
        if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
            with zipfile.ZipFile(io.BytesIO(aar.read(name))) as jar:
                for entry in jar.infolist():
                    if not entry.is_dir() and not entry.filename.endswith('module-info.class'):
                        jar.extract(entry, dest)


def unpack_resources(aar, dest):
    """The AAR's res and assets, with aapt2-only value forms written as aapt v1 reads them."""
    for name in aar.namelist():
        if (name.startswith('res/') or name.startswith('assets/')) and not name.endswith('/'):
            target = os.path.join(dest, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            data = aar.read(name)
            if name.startswith('res/values'):
                text = data.decode('utf-8')
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+)</dimen>',
                              r'<item type="dimen" name="\1" format="float">\2</item>', text)
                data = text.encode('utf-8')
            with open(target, 'wb') as f:
                f.write(data)


def merge(into, element):
    """Adds element under into; one with the same tag and android:name is merged with it."""
    if element.get(NAME) is not None:
        for have in into:
            if have.tag == element.tag and have.get(NAME) == element.get(NAME):
                for key, value in element.attrib.items():
                    have.attrib.setdefault(key, value)
                for child in element:
                    merge(have, child)
                return
    into.append(element)


def library_manifest(text, app_package):
    root = ET.fromstring(text.replace('${applicationId}', app_package))
    package = root.get('package')
    for element in root.iter():
        for key in [k for k in element.attrib if k.startswith('{%s}' % TOOLS)]:
            del element.attrib[key]
        name = element.get(NAME)
        if element.tag in COMPONENTS and name and name.startswith('.'):
            element.set(NAME, package + name)
    return package, root


def framework_extension(android_all):
    """A resource package 'android' that declares the attrs newer than the framework-res.apk that aapt reads,
    with their real ids from android.R$attr, for AAR resources that use them."""
    have = set(re.findall(r'android:attr/(\w+):', run('aapt', 'dump', 'resources', FRAMEWORK)))
    attrs = [(n, int(v)) for n, v in re.findall(r'int (\w+) = (\d+);',
                                                run('javap', '-constants', '-cp', android_all, 'android.R$attr'))
             if n not in have]
    values = os.path.join(OUT, 'framework-extension', 'res', 'values')
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, 'attrs.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('<attr name="%s"/>\n' % n for n, _ in attrs))
    with open(os.path.join(values, 'public.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n'
                % ''.join('<public type="attr" name="%s" id="0x%08x"/>\n' % a for a in attrs))
    manifest = os.path.join(OUT, 'framework-extension', 'AndroidManifest.xml')
    with open(manifest, 'w') as f:
        f.write('<manifest xmlns:android="%s" package="android"/>\n' % ANDROID)
    apk = os.path.join(OUT, 'framework-extension.apk')
    run('aapt', 'package', '-f', '-x', '-M', manifest, '-S', os.path.dirname(values), '-F', apk)
    return apk


def main(android_all):
    ET.register_namespace('android', ANDROID)
    ET.register_namespace('tools', TOOLS)
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs('target/generated-sources/r', exist_ok=True)
    assets = os.path.join(OUT, 'assets')
    shutil.copytree('src/main/assets', assets)
    manifest = ET.parse('src/main/AndroidManifest.xml').getroot()
    app_package = manifest.get('package')
    application = manifest.find('application')
    packages, res_dirs = [], []
    for path in sorted(glob.glob('target/test-aars/*.aar')):
        with zipfile.ZipFile(path) as aar:
            unpack_classes(aar, 'target/test-classes')
    for path in sorted(glob.glob('target/aars/*.aar')):
        dest = os.path.join(OUT, 'aars', os.path.basename(path)[:-4])
        with zipfile.ZipFile(path) as aar:
            unpack_classes(aar, 'target/classes')
            unpack_resources(aar, dest)
            package, library = library_manifest(aar.read('AndroidManifest.xml').decode('utf-8'), app_package)
        packages.append(package)
        if os.path.isdir(os.path.join(dest, 'res')):
            res_dirs += ['-S', os.path.join(dest, 'res')]
        if os.path.isdir(os.path.join(dest, 'assets')):
            shutil.copytree(os.path.join(dest, 'assets'), assets, dirs_exist_ok=True)
        for child in library:
            if child.tag == 'application':
                for component in child:
                    merge(application, component)
            elif child.tag != 'uses-sdk':
                merge(manifest, child)
    merged = os.path.join(OUT, 'AndroidManifest.xml')
    ET.ElementTree(manifest).write(merged, encoding='utf-8', xml_declaration=True)
    resources = os.path.join(OUT, 'resources.ap_')
    run('aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', merged,
        '-I', FRAMEWORK, '-I', framework_extension(android_all), '-A', assets, '-m',
        '-J', 'target/generated-sources/r', '-F', resources, '-S', 'src/main/res', *res_dirs,
        '--extra-packages', ':'.join(sorted(set(packages) - {app_package})))
    config = 'target/test-classes/com/android/tools'
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=%s\n' % (merged, resources, assets, app_package))


if __name__ == '__main__':
    try:
        main(sys.argv[1])
    except subprocess.CalledProcessError as error:
        sys.exit('%s\n%s%s' % (' '.join(error.cmd), error.stdout, error.stderr))
