#!/usr/bin/env python3
"""Writes the game's binary data into src/main/resources from the plain sources beside this file:
images.txt -> the .bin image files and the bitmap font, ru.txt -> /lang/ru.lng, and the short
near-silent sounds. Run it from anywhere: python3 src/data/gen.py"""

import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'main', 'resources')

STRING_COUNT = 297     # StringTable (Texts) reads exactly this many strings

# The sound slots SoundPlayer is built with (Fonts.soundFiles): MIDI music, WAV cues.
MIDI_FILES = {'/sound/alps.mid': 60, '/sound/ocean.mid': 55, '/sound/city.mid': 64, '/sound/menu.mid': 67}
WAV_FILES = ['/sound/lesson.wav', '/sound/rank.wav', '/sound/over.wav']


def write(path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def java_utf(text):
    """DataOutput.writeUTF: a 2-byte length, then modified UTF-8 (char 0 as C0 80)."""
    out = bytearray()
    for ch in text:
        c = ord(ch)
        if c > 0xFFFF:
            raise ValueError('character outside the BMP: %r' % ch)
        if 0 < c < 0x80:
            out.append(c)
        elif c < 0x800:
            out += bytes([0xC0 | c >> 6, 0x80 | c & 0x3F])
        else:
            out += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F])
    if len(out) > 0xFFFF:
        raise ValueError('UTF string too long: %d bytes' % len(out))
    return struct.pack('>H', len(out)) + bytes(out)


def bin_file(entries):
    """The .bin container: version 2, entry count, the entry sizes, then the entries."""
    head = struct.pack('>BH', 2, len(entries)) + b''.join(struct.pack('>i', len(e)) for e in entries)
    return head + b''.join(entries)


def palette(colours):
    return bytes([len(colours) - 1]) + b''.join(bytes.fromhex(c) for c in colours)


def image(width, height, index, anchor):
    """One image: width, info (tag 1 = anchor x, y), then height rows of one palette index."""
    info = b'' if anchor is None else struct.pack('>Bhh', 1, anchor[0], anchor[1])
    return struct.pack('>Hb', width, len(info)) + info + bytes([index]) * (width * height)


# The bitmap font's glyphs ("#" = COLOUR, "." = the transparent key colour), 7 rows of 5.
GLYPHS = {
    '0': '.##.. #..#. #..#. #..#. #..#. #..#. .##..', '1': '..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.',
    '2': '.##.. #..#. ...#. ..#.. .#... #.... ####.', '3': '###.. ...#. ...#. .##.. ...#. ...#. ###..',
    '4': '#..#. #..#. #..#. ####. ...#. ...#. ...#.', '5': '####. #.... ###.. ...#. ...#. #..#. .##..',
    '6': '.##.. #.... #.... ###.. #..#. #..#. .##..', '7': '####. ...#. ..#.. ..#.. .#... .#... .#...',
    '8': '.##.. #..#. #..#. .##.. #..#. #..#. .##..', '9': '.##.. #..#. #..#. .###. ...#. ...#. .##..',
    '.': '..... ..... ..... ..... ..... ..... .#...', '-': '..... ..... ..... ####. ..... ..... .....',
    ':': '..... ..... .#... ..... ..... .#... .....', ' ': '..... ..... ..... ..... ..... ..... .....',
    '\u043a': '..... ..... #..#. #.#.. ##... #.#.. #..#.', '\u043c': '..... ..... #...# ##.## #.#.# #...# #...#',
}


def glyph(width, height, shape):
    """One glyph with key colour 1 (info tag 0), drawn from its shape."""
    rows = shape.split()
    assert len(rows) == height and all(len(r) == width for r in rows), shape
    return struct.pack('>HbBB', width, 2, 0, 1) + bytes(0 if c == '#' else 1 for r in rows for c in r)


def read_images(path):
    """Returns [(kind, path, header fields, {id: (w, h, colour, anchor)}, alphabet)]."""
    sets = []
    for line in open(path, encoding='utf-8'):
        line = line.rstrip('\n')
        if line.startswith('alphabet: '):
            sets[-1][4] = line[len('alphabet: '):]
            continue
        words = line.split('#')[0].split()
        if not words:
            continue
        if words[0] in ('file', 'font'):
            sets.append([words[0], words[1], words[2:], {}, None])
            continue
        ids = words[0].split('-')
        anchor = (int(words[4]), int(words[5])) if len(words) > 4 else None
        for i in range(int(ids[0]), int(ids[-1]) + 1):
            if i in sets[-1][3]:
                raise ValueError('%s: id %d given twice' % (sets[-1][1], i))
            sets[-1][3][i] = (int(words[1]), int(words[2]), words[3].lower(), anchor)
    return sets


def make_images():
    for kind, path, fields, frames, alphabet in read_images(os.path.join(HERE, 'images.txt')):
        if kind == 'font':
            width, height = int(fields[0]), int(fields[1])
            colours = [fields[2].lower(), fields[3].lower()]
            glyphs = [glyph(width, height, GLYPHS[ch]) for ch in alphabet]
            write(path, bin_file([java_utf(alphabet), palette(colours)] + glyphs))
            continue
        if sorted(frames) != list(range(len(frames))):
            raise ValueError('%s: ids are not 0..%d' % (path, len(frames) - 1))
        colours = []
        for i in sorted(frames):
            if frames[i][2] not in colours:
                colours.append(frames[i][2])
        entries = [palette(colours)]
        for i in sorted(frames):
            w, h, colour, anchor = frames[i]
            entries.append(image(w, h, colours.index(colour), anchor))
        write(path, bin_file(entries))


def make_strings():
    lines = open(os.path.join(HERE, 'ru.txt'), encoding='utf-8').read().split('\n')
    if lines and lines[-1] == '':
        lines.pop()
    if len(lines) != STRING_COUNT:
        raise ValueError('ru.txt has %d lines, not %d' % (len(lines), STRING_COUNT))
    strings = [s.replace('\\n', '\n') for s in lines]
    write('/lang/ru.lng', java_utf(''.join(strings)) + java_utf(''.join(chr(len(s)) for s in strings)))


def make_sounds():
    for path, note in MIDI_FILES.items():
        # one track at 96 ticks a beat, 120 bpm: one quiet note of 192 ticks (1 s), then the end
        track = (b'\x00\xff\x51\x03\x07\xa1\x20'                 # tempo 500000 us a beat
                 + b'\x00\xc0\x00'                               # program 0
                 + b'\x00\x90' + bytes([note, 8])                # note on, velocity 8
                 + b'\x81\x40\x80' + bytes([note, 0])            # 192 ticks later, note off
                 + b'\x00\xff\x2f\x00')                          # end of track
        write(path, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
              + b'MTrk' + struct.pack('>I', len(track)) + track)
    for path in WAV_FILES:
        # 1 s of silence: PCM, mono, 8000 Hz, 8 bits (silence is 0x80)
        data = b'\x80' * 8000
        fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
        write(path, b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(data)) + b'WAVE'
              + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(data)) + data)


if __name__ == '__main__':
    make_images()
    make_strings()
    make_sounds()
