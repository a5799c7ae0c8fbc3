#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource shipped in src/main/res is
pinned to its id in the committed R.java, and every view id that a layout names is declared.
Run it after adding or removing a resource."""
import os, re, sys

top = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
res = os.path.join(top, "src/main/res")
rjava = open(os.path.join(top, "src/main/java/org/ixdevex/ibranch/R.java")).read()
ids = {}
for block in re.finditer(r"class (\w+) \{(.*?)\n    \}", rjava, re.S):
    for name, value in re.findall(r"int (\w+)\s*=\s*(0x[0-9a-f]+)", block.group(2)):
        ids[(block.group(1), name)] = value

found = set()
view_ids = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        text = open(os.path.join(res, folder, f), encoding="utf-8", errors="replace").read() if not f.endswith(".png") else ""
        view_ids.update(re.findall(r"@\+?id/(\w+)", text))
        if kind != "values":
            found.add((kind, f.split(".")[0]))
        elif f not in ("public.xml", "ids.xml"):
            for tag, name in re.findall(r"<(string-array|integer-array|string|bool|color|dimen|integer|style|array)\s+name=\"([\w.]+)\"", text):
                kind2 = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                found.add((kind2, name.replace(".", "_")))
for v in view_ids:
    found.add(("id", v))

missing = [k for k in found if k not in ids]
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % k for k in sorted(missing)))
with open(os.path.join(res, "values/ids.xml"), "w") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for v in sorted(view_ids):
        out.write("    <item type=\"id\" name=\"%s\"/>\n" % v)
    out.write("</resources>\n")
with open(os.path.join(res, "values/public.xml"), "w") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for kind, name in sorted(found, key=lambda k: ids[k]):
        out.write("    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n" % (kind, name, ids[(kind, name)]))
    out.write("</resources>\n")
