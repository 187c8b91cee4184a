#!/usr/bin/env python3
"""Build step: the app's res and the libraries' (AAR) res go to aapt together, and aapt refuses an
attr that two of them define in different formats (the support library and androidx both define
most of theirs). Each attr keeps the first definition in aapt's -S order; later ones become plain
references. Usage: dedupe-attrs.py RES_DIR [RES_DIR ...]  (the app's first; the AARs' are rewritten)."""
import os
import sys
import xml.etree.ElementTree as ET

seen = set()
for n, res in enumerate(sys.argv[1:]):
    for d in sorted(os.listdir(res)):
        if not d.startswith("values"):
            continue
        for f in sorted(os.listdir(os.path.join(res, d))):
            path = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                continue
            tree = ET.parse(path)
            root = tree.getroot()
            changed = False
            defined = []
            for parent in [root] + root.findall("declare-styleable"):
                for attr in list(parent.findall("attr")):
                    name = attr.get("name")
                    if name is None or name.startswith("android:"):
                        continue
                    if name in seen and (attr.get("format") is not None or len(attr)):
                        if n == 0:
                            continue
                        if parent is root:
                            parent.remove(attr)
                        else:
                            attr.attrib.pop("format", None)
                            for child in list(attr):
                                attr.remove(child)
                        changed = True
                    elif attr.get("format") is not None or len(attr):
                        defined.append(name)
            seen.update(defined)
            if changed:
                tree.write(path, encoding="utf-8", xml_declaration=True)
