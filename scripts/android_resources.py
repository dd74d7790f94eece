#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): compiles the app's and the unpacked AARs' resources
with Debian's aapt into R.java and target/app.ap_ (read by Robolectric), and puts each AAR's classes
where the compilers and tests see them (target/classes).
usage: android_resources.py TARGET_DIR"""
import os, re, shutil, subprocess, sys, zipfile

target = sys.argv[1]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
aar_files = os.path.join(target, "aar-files")
aars = os.path.join(target, "aar")
patched = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
classes = os.path.join(target, "classes")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def patch(src, dst):
    """AAR resources are written for aapt2; aapt (v1) needs four mechanical changes."""
    for folder, _, files in os.walk(src):
        out = os.path.join(dst, os.path.relpath(folder, src))
        os.makedirs(out, exist_ok=True)
        for name in files:
            path = os.path.join(folder, name)
            if not name.endswith(".xml"):
                shutil.copy(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            kind = os.path.basename(folder)
            if kind.startswith("values"):
                text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
                text = re.sub(r"<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\s*/>", r'<attr name="\1"/>', text)
                text = re.sub(r"<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\s*/>", r'<attr name="\1"/>', text)
                text = re.sub(r"<dimen name=\"([^\"]+)\">([0-9.]+)</dimen>",
                              r'<item format="float" name="\1" type="dimen">\2</item>', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(os.path.join(out, name), "w", encoding="utf-8").write(text)


def unpack():
    """Each AAR that Maven copied (aar-files) is unpacked once into aar/<name>."""
    for name in os.listdir(aar_files) if os.path.isdir(aar_files) else []:
        out = os.path.join(aars, name[:-len(".aar")])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(aar_files, name)) as z:
                z.extractall(out)


def main():
    unpack()
    shutil.rmtree(patched, ignore_errors=True)
    os.makedirs(gen, exist_ok=True)
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        aar = os.path.join(aars, name)
        jar = os.path.join(aar, "classes.jar")
        jars = [jar] if os.path.exists(jar) else []
        libs = os.path.join(aar, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for j in jars:
            with zipfile.ZipFile(j) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")
                                       or n.startswith("META-INF/services/") or n.endswith(".kotlin_module")])
        res = os.path.join(aar, "res")
        rtxt = os.path.join(aar, "R.txt")
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(patched, name)
            patch(res, dst)
            res_dirs.append(dst)
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
               "-S", os.path.join(root, "src/main/res")]
    for d in res_dirs:
        command += ["-S", d]
    assets = os.path.join(root, "src/main/assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    command += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(target, "app.ap_")]
    if packages:
        command += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(command, check=True)


main()
