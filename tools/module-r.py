#!/usr/bin/env python3
"""Gives a library module's R package its own resources where its short field names stand for other
resources than the app's R fields of the same name (each module's R names are its own, as the first
commit's videorenderlib R shows). aapt writes every R package with the app's values; afterwards, in
the R of package P given as P=ALIAS, a field NAME takes the value of the resource ALIAS__NAME of the
same type, where res defines one.
Use: module-r.py GENERATED_R_DIR P=ALIAS [P=ALIAS ...]"""
import os
import re
import sys

FIELD = re.compile(r'(public static final int (\w+)=)(0x[0-9a-f]+);')
CLASS = re.compile(r'public static final class \w+ \{.*?\n    \}', re.S)

def own_values(match, alias):
    body = match.group(0)
    values = {name: value for _, name, value in FIELD.findall(body)}
    return FIELD.sub(lambda f: f.group(1) + values.get(alias + '__' + f.group(2), f.group(3)) + ';', body)

gen_dir = sys.argv[1]
for spec in sys.argv[2:]:
    package, alias = spec.split('=')
    path = os.path.join(gen_dir, *package.split('.'), 'R.java')
    with open(path, encoding='utf-8') as f:
        source = f.read()
    with open(path, 'w', encoding='utf-8') as f:
        f.write(CLASS.sub(lambda m: own_values(m, alias), source))
