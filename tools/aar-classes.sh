#!/usr/bin/env bash
# Unpacks the classes of each AAR in target/aars into target/classes and writes an R class
# for each AAR from its R.txt under target/generated-sources/aar-r. A resource that the app
# holds too (target/R.txt, written by aapt) gets the app's id, as in a merged Android build.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/aar-r target/aarx
for f in target/aars/*.aar; do
  n=$(basename "$f" .aar); d=target/aarx/$n
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q -o "../../aars/$n.aar" classes.jar AndroidManifest.xml R.txt 2>/dev/null || true)
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -q -o "../aarx/$n/classes.jar" -x 'META-INF/*')
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    out=target/generated-sources/aar-r/${p//.//}; mkdir -p "$out"
    python3 - "$p" "$d/R.txt" > "$out/R.java" <<'PY'
import sys, collections
pkg, path = sys.argv[1], sys.argv[2]
app = {}
for line in open("target/R.txt"):
    parts = line.split(None, 3)
    if len(parts) == 4 and parts[0] == "int":
        app[(parts[1], parts[2])] = parts[3].strip()
types = collections.OrderedDict()
for line in open(path):
    parts = line.split(None, 3)
    if len(parts) < 4: continue
    kind, t, name, value = parts
    types.setdefault(t, []).append((kind, name, value.strip()))
print(f"package {pkg};\n\npublic final class R {{")
for ti, (t, rows) in enumerate(types.items()):
    print(f"  public static final class {t} {{")
    for i, (kind, name, value) in enumerate(rows):
        if kind == "int" and (t, name) in app:
            value = app[(t, name)]
        elif kind == "int" and value == "0x0" and t != "styleable":
            value = hex(0x7e000000 | (ti << 16) | (i + 1))  # placeholder ids for a namespaced AAR
        print(f"    public static {kind} {name} = {value};")
    print("  }")
print("}")
PY
  fi
done
