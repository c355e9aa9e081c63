#!/usr/bin/env python3
"""Android steps that Maven has no plugin for, run by mvn (exec-maven-plugin) before kotlinc.

Maven puts no AAR on a class path and Debian's aapt is the only resource compiler here, so this:
1. puts each unpacked AAR's classes.jar (and libs/*.jar) on the class path: into target/classes,
   or target/test-classes for test-only AARs;
2. compiles src/main/res with every AAR's res (mended on a copy where aapt1 rejects them) into the
   resource table Robolectric reads, and writes the R classes of the library packages (the app's
   own R is the committed src/main/java/com/bradavel/app/R.java);
3. writes Robolectric's test_config.properties and the manifest it reads, compiled into the table
   too: the app's manifest plus the ComponentActivity that ui-test-manifest declares, which
   createComposeRule launches.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "target")
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
aars = os.path.join(target, "aars")
work = os.path.join(target, "android")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unzip(jar, dest):
    with zipfile.ZipFile(jar) as z:
        # META-INF keeps each library's .kotlin_module, where kotlinc finds top-level functions.
        z.extractall(dest)


def aar_files(name):
    text = open(os.path.join(target, name), encoding="utf-8").read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack_aars():
    """Unzips each AAR listed by dependency:build-classpath; returns (main, test-only) folders."""
    main = aar_files("aars-main.txt")
    test = [p for p in aar_files("aars-test.txt") if p not in main]
    dirs = {}
    for scope, paths in (("compile", main), ("test", test)):
        dirs[scope] = []
        for path in paths:
            dest = os.path.join(aars, scope, os.path.basename(path)[:-len(".aar")])
            with zipfile.ZipFile(path) as z:
                z.extractall(dest)
            dirs[scope].append(dest)
    return dirs


def package_of(aar):
    manifest = open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def mend_res(src, dest):
    """Copies an AAR's res, mending the two things aapt1 rejects."""
    shutil.copytree(src, dest)
    for xml in glob.glob(os.path.join(dest, "values*", "*.xml")):
        text = open(xml, encoding="utf-8").read()
        mended = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
        mended = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', mended)
        if mended != text:
            open(xml, "w", encoding="utf-8").write(mended)


def r_txt_symbols(aar):
    path = os.path.join(aar, "R.txt")
    if not os.path.exists(path):
        return []
    return [line.split(None, 3) for line in open(path, encoding="utf-8") if line.strip()]


def add_missing_fields(r_java, symbols):
    """Every R.txt symbol must exist in its package's R: a few AARs list ones their res lacks."""
    text = open(r_java, encoding="utf-8").read()
    for kind, rtype, name, _ in symbols:
        if re.search(r"public static (final )?int(\[\])? %s\b" % re.escape(name), text):
            continue
        block = re.search(r"public static final class %s \{" % rtype, text)
        if kind == "int[]":
            field = "public static int[] %s = {};" % name
        elif rtype == "styleable" and name.endswith("_android_lStar"):
            # androidx.core reads this index; it is the one aapt gave the non-android lStar.
            twin = re.search(r"public static int %s = (\d+);" % re.escape(name.replace("_android_lStar", "_lStar")), text)
            field = "public static int %s = %s;" % (name, twin.group(1) if twin else "0")
        else:
            field = "public static int %s = 0;" % name
        if block:
            text = text[:block.end()] + "\n        " + field + text[block.end():]
        else:
            text = text.rstrip()[:-1] + "    public static final class %s {\n        %s\n    }\n}\n" % (rtype, field)
    open(r_java, "w", encoding="utf-8").write(text)


def main():
    stamp = os.path.join(work, "stamp")
    inputs = [os.path.join(root, "pom.xml"), __file__, os.path.join(root, "src/main/AndroidManifest.xml")]
    inputs += glob.glob(os.path.join(root, "src/main/res/**/*"), recursive=True)
    if os.path.exists(stamp) and all(os.path.getmtime(p) <= os.path.getmtime(stamp) for p in inputs):
        return
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(aars, ignore_errors=True)
    os.makedirs(work)
    dirs = unpack_aars()

    for scope, dest in (("compile", "classes"), ("test", "test-classes")):
        for aar in dirs[scope]:
            for jar in [os.path.join(aar, "classes.jar")] + glob.glob(os.path.join(aar, "libs", "*.jar")):
                if os.path.exists(jar):
                    unzip(jar, os.path.join(target, dest))

    all_aars = dirs["compile"] + dirs["test"]
    res_args, packages = [], []
    for aar in all_aars:
        pkg = package_of(aar)
        if pkg not in packages:
            packages.append(pkg)
        if os.path.isdir(os.path.join(aar, "res")):
            dest = os.path.join(work, "res", os.path.basename(aar))
            mend_res(os.path.join(aar, "res"), dest)
            res_args += ["-S", dest]

    manifest = open(os.path.join(root, "src/main/AndroidManifest.xml"), encoding="utf-8").read()
    test_manifest = os.path.join(work, "AndroidManifest.xml")
    open(test_manifest, "w", encoding="utf-8").write(manifest.replace(
        "</application>",
        '    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>'))
    gen = os.path.join(work, "gen")
    os.makedirs(gen)
    subprocess.run(["aapt", "package", "-f", "--auto-add-overlay",
                    "-M", test_manifest,
                    "-I", FRAMEWORK, "-S", os.path.join(root, "src/main/res")] + res_args +
                   ["-F", os.path.join(work, "resources.ap_"), "-m", "-J", gen,
                    "--extra-packages", ":".join(packages), "--non-constant-id"], check=True)

    r_out = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_out, ignore_errors=True)
    for aar in all_aars:
        rel = os.path.join(*package_of(aar).split("."), "R.java")
        out = os.path.join(r_out, rel)
        if rel == os.path.join("com", "bradavel", "app", "R.java"):
            continue
        if not os.path.exists(out):
            os.makedirs(os.path.dirname(out), exist_ok=True)
            shutil.copy(os.path.join(gen, rel), out)
        add_missing_fields(out, r_txt_symbols(aar))

    assets = os.path.join(work, "assets")
    os.makedirs(assets)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=com.bradavel.app\n"
                % (test_manifest, os.path.join(work, "resources.ap_"), assets))
    open(stamp, "w").close()


main()
