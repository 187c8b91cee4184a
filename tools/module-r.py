#!/usr/bin/env python3
"""Gives a library module's R package its own resources where its short field names stand for other
resources than the app's R fields of the same name (each module's R names are its own, as the first
commit's videorenderlib R shows). aapt writes every R package with the app's values; afterwards, in
the R of package P given as P=ALIAS, a field NAME takes the value of the resource ALIAS__NAME of the
same type, where res defines one. An id is its number: where res defines the id ALIAS__NAME as another id
(<item type="id" name="ALIAS__NAME">@id/OTHER</item>), the field takes OTHER's value; and where res defines
an id NAME as another id (<item type="id" name="Tc">@id/top_bar_left_btn</item>), every R package's field
NAME, the app's too, takes OTHER's value (a layout's view given the id NAME gets OTHER's number, as the
reference resolves).
Use: module-r.py GENERATED_R_DIR RES_DIR P=ALIAS [P=ALIAS ...]"""
import glob
import os
import re
import sys
import xml.etree.ElementTree as ET

FIELD = re.compile(r'(public static final int (\w+)=)(0x[0-9a-f]+);')
CLASS = re.compile(r'public static final class \w+ \{.*?\n    \}', re.S)

def own_values(match, alias):
    body = match.group(0)
    values = {name: value for _, name, value in FIELD.findall(body)}
    if body.startswith('public static final class id '):
        values.update({name: values[other] for name, other in id_refs.items() if other in values})
    return FIELD.sub(lambda f: f.group(1) + values.get(alias + '__' + f.group(2), values[f.group(2)]) + ';', body)

gen_dir, res_dir = sys.argv[1:3]
id_refs = {item.get('name'): item.text.strip()[len('@id/'):]
           for path in glob.glob(os.path.join(res_dir, 'values', '*.xml'))
           for item in ET.parse(path).getroot().iter('item')
           if item.get('type') == 'id' and (item.text or '').strip().startswith('@id/')}
aliases = dict(spec.split('=') for spec in sys.argv[3:])
for path in glob.glob(os.path.join(gen_dir, '**', 'R.java'), recursive=True):
    alias = aliases.get(os.path.relpath(os.path.dirname(path), gen_dir).replace(os.sep, '.'), '')
    with open(path, encoding='utf-8') as f:
        source = f.read()
    with open(path, 'w', encoding='utf-8') as f:
        f.write(CLASS.sub(lambda m: own_values(m, alias), source))
