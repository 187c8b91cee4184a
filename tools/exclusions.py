#!/usr/bin/env python3
"""Keeps pom.xml's exclusion list: finds the files of src/main/java that compile (kotlinc, then javac,
as the build runs them) against the build's class path; with --write, the rest become the list.
usage (after `mvn generate-sources`): tools/exclusions.py . [--write] [--start current|none] [--readd [--rounds N]] [--once]
  --start none: begin with every file (default: with the current list); --readd: afterwards try again,
  round by round (--rounds N, default 8), the files left out only because they name a failing one;
  --noclosure: leave out only the files that fail, pass by pass; --once: one compile, logs in target/fix/."""
import glob, os, re, subprocess, sys, time
ROOT = os.path.abspath(sys.argv[1]); SRC = ROOT + "/src/main/java"
WRITE = "--write" in sys.argv; NOCLOSURE = "--noclosure" in sys.argv
T = ROOT + "/target/fix"; os.makedirs(T, exist_ok=True)
M2 = os.path.expanduser("~/.m2/repository/org/jetbrains")
KC = ":".join(sorted(glob.glob(M2 + "/kotlin/kotlin-*/1.9.25/*-1.9.25.jar") + glob.glob(M2 + "/kotlin/kotlin-reflect/1.6.10/*.jar")
                     + glob.glob(M2 + "/intellij/deps/trove4j/*/*.jar") + glob.glob(M2 + "/annotations/13.0/*.jar")))
subprocess.run(["mvn", "-q", "dependency:build-classpath", "-DincludeScope=compile", "-Dmdep.outputFile=target/app.cp"], cwd=ROOT, check=True)
CP = [p for p in open(ROOT + "/target/app.cp").read().strip().split(":") if p.endswith(".jar")
      and not re.search(r"/org/robolectric/(?!android-all)|/junit/|/guava/|/hamcrest/", p)]
CP = ":".join(CP + [ROOT + "/target/classes"])
def rel(p): return os.path.relpath(p, SRC)
files = []
for d, _, fs in os.walk(SRC):
    for f in fs:
        if f.endswith(".java") or f.endswith(".kt"): files.append(os.path.join(d, f))
files.sort()
extra_java = []
for base in (ROOT + "/stubs", ROOT + "/target/generated-sources/r"):
    for d, _, fs in os.walk(base):
        extra_java += [os.path.join(d, f) for f in fs if f.endswith(".java")]
extra_kt = [p for d, _, fs in os.walk(ROOT + "/stubs") for p in (os.path.join(d, f) for f in fs) if p.endswith(".kt")]
text = {f: open(f, encoding="utf-8", errors="replace").read() for f in files}
pkg = {}; decl = {}
for f, t in text.items():
    m = re.search(r"^\s*package\s+([\w.]+)", t, re.M); pkg[f] = m.group(1) if m else ""
    if f.endswith(".java"):
        decl[f] = {os.path.basename(f).split(".")[0]}
    else:
        decl[f] = set(re.findall(r"^(?:[\w ]*?)(?:class|object|interface)\s+(\w+)", t, re.M)) | {os.path.basename(f)[:-3] + "Kt"}
# index for closure
imports = {}
for f, t in text.items():
    imports[f] = set(re.findall(r"^\s*import\s+(?:static\s+)?([\w.]+)", t, re.M))
bypkg = {}
for f in files: bypkg.setdefault(pkg[f], []).append(f)
def dependents(f):
    out = set(); P = pkg[f]
    for c in decl[f]:
        fq = P + "." + c; w = re.compile(r"\b%s\b" % re.escape(c))
        for g in files:
            if g == f: continue
            im = imports[g]
            if fq in im or any(i.startswith(fq + ".") for i in im): out.add(g)
        for g in bypkg.get(P, []):
            if g != f and w.search(text[g]): out.add(g)
    return out
def read_excl():
    s = open(ROOT + "/pom.xml").read()
    a = s.index("<!-- EXCLUDED BEGIN -->"); b = s.index("<!-- EXCLUDED END -->")
    return set(SRC + "/" + x.replace("$$", "$") for x in re.findall(r'<exclude name="([^"]+)"/>', s[a:b]))
def write_excl(ex):
    s = open(ROOT + "/pom.xml").read()
    a = s.index("<!-- EXCLUDED BEGIN -->") + len("<!-- EXCLUDED BEGIN -->"); b = s.index("                                        <!-- EXCLUDED END -->")
    body = "".join('\n                                        <exclude name="%s"/>' % rel(x).replace("$", "$$") for x in sorted(ex))
    s = s[:a] + body + "\n" + s[b:]
    open(ROOT + "/pom.xml", "w").write(s)
start = "none" if "--start" in sys.argv and sys.argv[sys.argv.index("--start") + 1] == "none" else "current"
excluded = read_excl() if start == "current" else set()
direct = set(); LIMIT = None
def run(cmd, log):
    t0 = time.time()
    with open(log, "w") as fh: r = subprocess.run(cmd, stdout=fh, stderr=subprocess.STDOUT, cwd=ROOT)
    return r.returncode, open(log, errors="replace").read(), time.time() - t0
def kotlin():
    kt = [f for f in files if f.endswith(".kt") and f not in excluded]
    jv = [f for f in files if f.endswith(".java") and f not in excluded] + extra_java
    if not kt: return set(), 0
    open(T + "/kt.args", "w").write("\n".join(kt + extra_kt + jv))
    subprocess.run(["rm", "-rf", T + "/kt"])
    rc, out, dt = run(["java", "-Xmx3g", "-cp", KC, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-d", T + "/kt", "-cp", CP,
                       "-jvm-target", "1.8", "-no-stdlib", "-no-reflect", "-Xjvm-default=all-compatibility", "-Xnullability-annotations=@android.annotation:warn", "-nowarn", "@" + T + "/kt.args"], T + "/kt.log")
    bad = set(os.path.join(ROOT, m) if not m.startswith("/") else m for m in re.findall(r"^(\S+?\.kt):\d+:\d+: error:", out, re.M))
    for fq in re.findall(r"^\s+class ([\w.]+), unresolved supertypes", out, re.M):
        parts = fq.split(".")
        for i in range(len(parts), 0, -1):
            cand = SRC + "/" + "/".join(parts[:i]) + ".java"
            cand2 = SRC + "/" + "/".join(parts[:i]) + ".kt"
            if os.path.exists(cand): bad.add(cand); break
            if os.path.exists(cand2): bad.add(cand2); break
    if rc != 0 and not bad: print("kotlinc failed without file errors:\n" + out[-3000:]); sys.exit(2)
    print("  kotlinc %d files, %d bad, %.0fs" % (len(kt), len(bad), dt), flush=True)
    return bad, rc
def java():
    jv = [f for f in files if f.endswith(".java") and f not in excluded]
    open(T + "/j.args", "w").write("\n".join(jv + extra_java))
    subprocess.run(["rm", "-rf", T + "/j"])
    rc, out, dt = run(["javac", "-J-Xmx3g", "-nowarn", "-XDshould-stop.ifError=FLOW", "-Xmaxerrs", "1000000", "-source", "8", "-target", "8",
                       "-encoding", "UTF-8", "-proc:none", "-d", T + "/j", "-cp", CP + ":" + T + "/kt", "@" + T + "/j.args"], T + "/j.log")
    bad = set(os.path.join(ROOT, m) if not m.startswith("/") else m for m in re.findall(r"^(\S+?\.java):\d+: error:", out, re.M))
    if rc != 0 and not bad: print("javac failed without file errors:\n" + out[-3000:]); sys.exit(2)
    print("  javac %d files, %d bad, %.0fs" % (len(jv), len(bad), dt), flush=True)
    return bad, rc
def exclude(bad):
    global excluded
    outside = [b for b in bad if not b.startswith(SRC)]
    if outside: print("errors outside src (stubs/R):", outside[:20])
    new = set(b for b in bad if b.startswith(SRC)) - excluded
    direct.update(new)
    if not NOCLOSURE:
        todo = list(new); seen = set(new)
        while todo:
            f = todo.pop()
            for g in dependents(f):
                if g not in seen and g not in excluded and (LIMIT is None or g in LIMIT): seen.add(g); todo.append(g)
        new = seen
    excluded |= new
    return new, outside
if "--once" in sys.argv:
    kb, _ = kotlin(); jb, _ = java()
    print("kotlin errors in %d files (log %s/kt.log), java errors in %d files (log %s/j.log)" % (len(kb), T, len(jb), T))
    sys.exit(0)
rnd = 0
while True:
    rnd += 1; print("round", rnd, "excluded", len(excluded), flush=True)
    while True:
        bad, rc = kotlin(); new, outside = exclude(bad)
        if outside and not new: sys.exit(3)
        if not new: break
    bad, rc = java(); new, outside = exclude(bad)
    if outside and not new: sys.exit(3)
    if not new: break
if "--readd" in sys.argv:
    # Each round tries again every file left out only through another's failure; a file that fails now
    # takes with it only the files of that round's trial that depend on it, and those are tried next round.
    rounds = int(sys.argv[sys.argv.index("--rounds") + 1]) if "--rounds" in sys.argv else 8
    for k in range(rounds):
        back = excluded - direct
        if not back: break
        print("re-add round", k + 1, "trying", len(back), flush=True)
        excluded = set(direct); LIMIT = back
        while True:
            while True:
                bad, rc = kotlin(); new, outside = exclude(bad)
                if not new: break
            bad, rc = java(); new, outside = exclude(bad)
            if not new: break
        if excluded == direct: break
print("fixpoint: %d of %d files excluded (%d direct)" % (len(excluded), len(files), len(direct)))
open(T + "/excluded.txt", "w").write("\n".join(rel(x) for x in sorted(excluded)))
open(T + "/direct.txt", "w").write("\n".join(rel(x) for x in sorted(direct)))
if WRITE: write_excl(excluded)
