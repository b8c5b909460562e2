#!/usr/bin/env python3
"""Writes an R class for each unpacked AAR's package: the names in the AAR's R.txt, with the ids that
aapt gave the merged resources (target/aapt/R.txt). Called by android-resources.sh."""
import os, re, sys

t = sys.argv[1]
merged = {}
for line in open(os.path.join(t, 'aapt', 'R.txt')):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    merged[(typ, name)] = (kind, value)
# a library R class the project carries itself (src/main/java/androidx/lifecycle/viewmodel/ktx/R.java)
committed = {'androidx.lifecycle.viewmodel.ktx'}
done = set()
for aar in sorted(os.listdir(os.path.join(t, 'aar'))):
    d = os.path.join(t, 'aar', aar)
    rtxt, manifest = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
    if not (os.path.isfile(rtxt) and os.path.isfile(manifest)):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if package in committed or package in done or package == 'com.example.rifeprojectv2':
        continue
    done.add(package)
    types = {}
    for line in open(rtxt):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in merged:
            types.setdefault(parts[1], []).append((parts[2], merged[(parts[1], parts[2])]))
    out = ['package %s;' % package, 'public final class R {']
    for typ, entries in sorted(types.items()):
        out.append('  public static final class %s {' % typ)
        for name, (kind, value) in entries:
            if kind == 'int[]':
                out.append('    public static final int[] %s = %s;' % (name, value))
            else:
                out.append('    public static final int %s = %s;' % (name, value))
        out.append('  }')
    out.append('}')
    path = os.path.join(t, 'generated-sources', 'r', *package.split('.'))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, 'R.java'), 'w') as f:
        f.write('\n'.join(out) + '\n')
