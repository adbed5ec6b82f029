#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt, keeping the ids of the committed R.java.

Writes target/res-public/values/public.xml (one public entry for each resource that
src/main/res defines and R.java names), runs aapt into target/resources.ap_, checks that
aapt gave every shipped resource its R.java id, and writes Robolectric's test_config.properties. Also takes classes.jar out of the androidx.test
monitor .aar that Maven copied to target/aar, for the tests' class path.
"""
import glob, os, re, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
R_JAVA = os.path.join(ROOT, "src/main/java/com/jx/chebaobao/R.java")
TARGET = os.path.join(ROOT, "target")
PUBLIC = os.path.join(TARGET, "res-public")
GEN = os.path.join(TARGET, "aapt-gen")
APK = os.path.join(TARGET, "resources.ap_")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def r_ids(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids


VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "integer": "integer", "bool": "bool", "attr": "attr", "plurals": "plurals"}


def defined():
    found = set()
    for d in sorted(os.listdir(RES)):
        kind = d.split("-")[0]
        for f in sorted(glob.glob(os.path.join(RES, d, "*"))):
            name = os.path.basename(f).split(".")[0]
            if kind == "values":
                text = open(f, encoding="utf-8").read()
                for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([\w.]+)\"", text):
                    if tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], name.replace(".", "_")))
                for typ, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"(\w+)\"", text):
                    found.add((typ, name))
                continue
            found.add((kind, name))
            if f.endswith(".xml"):
                for name in re.findall(r"@\+id/(\w+)", open(f, encoding="utf-8").read()):
                    found.add(("id", name))
    return found


def main():
    ids = r_ids(R_JAVA)
    shipped = sorted(k for k in defined() if k in ids)
    os.makedirs(os.path.join(PUBLIC, "values"), exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    with open(os.path.join(PUBLIC, "values", "public.xml"), "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
        for kind, name in shipped:
            if kind == "id":
                out.write(f'  <item type="id" name="{name}"/>\n')
            out.write(f'  <public type="{kind}" name="{name}" id="0x{ids[(kind, name)]:08x}"/>\n')
        out.write("</resources>\n")
    subprocess.run(["aapt", "package", "-f", "-M", MANIFEST, "-S", RES, "-S", PUBLIC,
                    "--auto-add-overlay", "-I", FRAMEWORK, "-F", APK, "-J", GEN], check=True)
    made = r_ids(glob.glob(os.path.join(GEN, "**/R.java"), recursive=True)[0])
    wrong = [f"{k}.{n}" for k, n in shipped if made.get((k, n)) != ids[(k, n)]]
    if wrong:
        sys.exit("aapt gave other ids than R.java to: " + ", ".join(wrong))
    config = os.path.join(TARGET, "generated-test-config/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\n"
                  "android_custom_package=com.jx.chebaobao\n")

    for aar in glob.glob(os.path.join(TARGET, "aar", "monitor-*.aar")):
        with zipfile.ZipFile(aar) as z:
            z.extract("classes.jar", os.path.join(TARGET, "aar", "monitor"))


main()
