#!/usr/bin/env python3
"""Makes a folder of tagged WAV files for the console (stubs/example-steps.txt): two artists, two albums, one .lrc.
Usage: python3 stubs/make-music.py DIR   (tags are RIFF LIST/INFO: INAM title, IART artist, IPRD album, IGNR genre)"""
import math, os, struct, sys

SONGS = [  # path, title, artist, album, genre, seconds, Hz
    ("Artist A/Album One/01 Morning.wav", "Morning", "Artist A", "Album One", "Pop", 12, 440),
    ("Artist A/Album One/02 Noon.wav", "Noon", "Artist A", "Album One", "Pop", 12, 550),
    ("Artist B/Album Two/01 Night.wav", "Night", "Artist B", "Album Two", "Jazz", 12, 660),
]
LRC = ("Artist A/Album One/01 Morning.lrc", "[00:00.00]Good morning\n[00:04.00]The sun comes up\n[00:08.00]A new day\n")

def chunk(cid, data):
    return cid + struct.pack("<I", len(data)) + data + (b"\0" if len(data) % 2 else b"")

def wav(path, title, artist, album, genre, seconds, hz, rate=44100):
    pcm = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * hz * i / rate))) for i in range(seconds * rate))
    info = b"INFO" + b"".join(chunk(k, v.encode() + b"\0") for k, v in
                              ((b"INAM", title), (b"IART", artist), (b"IPRD", album), (b"IGNR", genre)))
    body = b"WAVE" + chunk(b"fmt ", struct.pack("<HHIIHH", 1, 1, rate, rate * 2, 2, 16)) + chunk(b"data", pcm) + chunk(b"LIST", info)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(chunk(b"RIFF", body))

out = sys.argv[1]
for p, *tags in SONGS:
    wav(os.path.join(out, p), *tags)
with open(os.path.join(out, LRC[0]), "w", encoding="utf-8") as f:
    f.write(LRC[1])
print("wrote", len(SONGS), "songs and 1 .lrc to", out)
