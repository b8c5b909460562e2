#!/usr/bin/env python3
"""Copies a Kotlin compiler plug-in jar built for the relocated ("embeddable") compiler, mapping its
references to org.jetbrains.kotlin.com.intellij back to com.intellij, so that kotlin-maven-plugin's
plain compiler can load it. Usage: unembed-plugin.py IN.jar OUT.jar"""
import struct, sys, zipfile

OLD, NEW = b'org/jetbrains/kotlin/com/intellij', b'com/intellij'


def fix(data):
    if data[:4] != b'\xca\xfe\xba\xbe':
        return data
    out, i = bytearray(data[:10]), 10
    count = struct.unpack('>H', data[8:10])[0]
    n = 1
    while n < count:
        tag = data[i]
        if tag == 1:  # Utf8
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            s = data[i + 3:i + 3 + length]
            s = s.replace(OLD, NEW).replace(OLD.replace(b'/', b'.'), NEW.replace(b'/', b'.'))
            out += b'\x01' + struct.pack('>H', len(s)) + s
            i += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3,
                    17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[i:i + size]
            i += size
            if tag in (5, 6):
                n += 1
        n += 1
    return bytes(out + data[i:])


with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w', zipfile.ZIP_DEFLATED) as dst:
    for item in src.infolist():
        data = src.read(item.filename)
        dst.writestr(item.filename, fix(data) if item.filename.endswith('.class') else data)
