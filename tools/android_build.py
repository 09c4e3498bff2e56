#!/usr/bin/env python3
"""Android build step that Maven runs in generate-sources (there is no Android SDK or Gradle here).

1. Unpacks each AAR dependency: its classes.jar and libs/*.jar go straight into target/classes
   (test-only AARs into target/test-classes); its res/ is copied with the rewrites that Debian's
   aapt (v1) needs for resources written for aapt2.
2. Runs Debian's aapt over src/main/AndroidManifest.xml, src/main/res and the AARs' res, writing every
   R class (the app's own packages and each library's) and the resource package that Robolectric loads,
   named in com/android/tools/test_config.properties.

Usage: android_build.py ROOT MAIN_AARS_FILE ALL_AARS_FILE
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
# R classes of the project's own code; the manifest's package gets one too.
OWN_PACKAGES = ["com.rendatec.imobs.core", "com.rendatec.imobs.imapp2", "com.rendatec.imobs.faceunlock",
                "com.rendatec.imobs.videoCall", "com.rendatec.imapp.docscanner", "com.rendatec.flame.imappcamerax"]
SHIM_TYPES = ("attr", "color", "dimen", "string", "id", "integer", "bool", "drawable")


def read_list(path):
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith("/") or n == "module-info.class" or re.match(r"META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$", n):
                continue
            z.extract(n, dest)


def fix_values(text):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*(/>|>\s*</id>)", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<attr\s+format=\"[^\"]*\"\s+(name=\"android:)", r"<attr \1", text)
    text = re.sub(r"(<attr\s+name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\">([^<]*%)</dimen>",
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def unpack_aar(aar, work, classes_dest):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    stamp = os.path.join(out, ".done")
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        open(stamp, "w").close()
    libs = os.path.join(out, "libs")
    jars = [os.path.join(out, "classes.jar")]
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            unpack_jar(jar, classes_dest)
    manifest = open(os.path.join(out, "AndroidManifest.xml")).read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(out, "res")
    return package, res if os.path.isdir(res) and os.listdir(res) else None


def copy_res(res, dest, ids):
    shutil.rmtree(dest, ignore_errors=True)
    for dirpath, _, files in os.walk(res):
        for f in files:
            src = os.path.join(dirpath, f)
            rel = os.path.relpath(src, res)
            target = os.path.join(dest, rel)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(src, target)
                continue
            text = open(src, encoding="utf-8").read()
            if rel.startswith("values"):
                text = fix_values(text)
            ids.update(re.findall(r"@\+id/([A-Za-z0-9_.]+)", text))
            open(target, "w", encoding="utf-8").write(text)


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for dirpath, _, files in os.walk(res):
            for f in files:
                if f.endswith(".xml") and os.path.basename(dirpath).startswith("values"):
                    text = open(os.path.join(dirpath, f), encoding="utf-8").read()
                    for n, body in re.findall(r"<macro\s+name=\"([^\"]+)\">([^<]*)</macro>", text):
                        macros[n] = body.strip()
    return macros


def apply_macros(res_dirs, macros):
    for res in res_dirs:
        for dirpath, _, files in os.walk(res):
            for f in files:
                if not f.endswith(".xml"):
                    continue
                p = os.path.join(dirpath, f)
                text = open(p, encoding="utf-8").read()
                new = re.sub(r"\s*<macro\s+name=\"[^\"]+\">[^<]*</macro>", "", text)
                new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
                if new != text:
                    open(p, "w", encoding="utf-8").write(new)


def build_shim(root, work):
    """Framework resources newer than framework-res.apk (API 29), at the ids of the android-all jar."""
    shim = os.path.join(work, "shim.apk")
    if os.path.exists(shim):
        return shim
    jar = find_android_all(root)
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK_RES], capture_output=True, text=True).stdout
    have = set(re.findall(r"android:(\w+)/([\w.]+):", dump))
    values = []
    for t in SHIM_TYPES:
        out = subprocess.run(["javap", "-constants", "-cp", jar, "android.R$" + t],
                             capture_output=True, text=True).stdout
        for name, value in re.findall(r"public static final int (\w+) = (-?\d+);", out):
            if (t, name) in have or "_" in name and t == "style":
                continue
            rid = "0x%08x" % (int(value) & 0xffffffff)
            body = {"attr": '<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>',
                    "color": '<color name="%s">#ff000000</color>', "dimen": '<dimen name="%s">0dp</dimen>',
                    "string": '<string name="%s"></string>', "id": '<item type="id" name="%s"/>',
                    "integer": '<integer name="%s">0</integer>', "bool": '<bool name="%s">false</bool>',
                    "drawable": '<drawable name="%s">#00000000</drawable>'}[t] % name
            values.append(body)
            values.append('<public type="%s" name="%s" id="%s"/>' % (t, name, rid))
    d = os.path.join(work, "shim")
    os.makedirs(os.path.join(d, "res/values"), exist_ok=True)
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(d, "res/values/public.xml"), "w").write(
        "<resources>\n" + "\n".join(values) + "\n</resources>\n")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
                    "-S", os.path.join(d, "res"), "-F", shim], check=True)
    return shim


def find_android_all(root):
    m2 = os.path.expanduser("~/.m2/repository/org/robolectric/android-all")
    for dirpath, _, files in os.walk(m2):
        for f in files:
            if f == "android-all-15-robolectric-14663667-2.jar":
                return os.path.join(dirpath, f)
    raise SystemExit("android-all jar not found under " + m2)


def main():
    root, main_list, all_list = sys.argv[1:4]
    target = os.path.join(root, "target")
    work = os.path.join(target, "aar")
    main_aars = read_list(main_list)
    packages, res_dirs = [], []
    for aar in read_list(all_list):
        dest = os.path.join(target, "classes" if aar in main_aars else "test-classes")
        package, res = unpack_aar(aar, work, dest)
        if aar in main_aars:
            packages.append(package)
            if res:
                res_dirs.append((os.path.basename(aar)[:-4], res))
    ids = set()
    fixed = []
    for name, res in res_dirs:
        dest = os.path.join(work, name, "res-fixed")
        copy_res(res, dest, ids)
        fixed.append(dest)
    app_res = os.path.join(root, "src/main/res")
    for dirpath, _, files in os.walk(app_res):
        for f in files:
            if f.endswith(".xml"):
                ids.update(re.findall(r"@\+id/([A-Za-z0-9_.]+)",
                                      open(os.path.join(dirpath, f), encoding="utf-8").read()))
    apply_macros(fixed, collect_macros(fixed))
    ids_res = os.path.join(work, "ids-res")
    os.makedirs(os.path.join(ids_res, "values"), exist_ok=True)
    open(os.path.join(ids_res, "values/ids.xml"), "w").write(
        "<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")
    shim = build_shim(root, work)
    gen = os.path.join(target, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    ap = os.path.join(target, "app.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch", "--no-version-vectors",
           "-M", os.path.join(root, "src/main/AndroidManifest.xml"), "-S", app_res]
    for d in fixed + [ids_res]:
        cmd += ["-S", d]
    assets = os.path.join(root, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK_RES, "-I", shim, "-J", gen, "-F", ap, "--extra-packages", ":".join(dict.fromkeys(OWN_PACKAGES + packages))]
    run = subprocess.run(cmd, capture_output=True, text=True)
    noise = re.compile(r"ResourceType W|Package not found for resource|^\s*$")
    sys.stderr.write("".join(l + "\n" for l in (run.stdout + run.stderr).splitlines() if not noise.search(l)))
    if run.returncode:
        raise SystemExit("aapt failed")
    cfg = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(cfg, exist_ok=True)
    manifest = os.path.join(root, "src/main/AndroidManifest.xml")
    open(os.path.join(cfg, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.rendatec.imobs.imapp2\n"
        % (manifest, ap))


if __name__ == "__main__":
    main()
