#!/usr/bin/env python3
"""Writes the game's resource files into src/main/resources/.

Run from the project root:  python3 tools/make_resources.py

Files written: /font.png (bitmap font), /Images.bin (image path table),
/actors.png, /tiles.png, /menu.png, /splash.png, /splash1.png, /blank.png,
/orange.png, /idx.all (sprite table), /8.mid (music), /Languages0.bin (texts).
The level files (/Levels.bin, /bin.all, ...) come from write_levels().

All art is placeholder art: flat-coloured rectangles with a darker 1-pixel
border (plus simple arrow/dot marks on the input icons). Only the font has
real, readable glyphs. Byte layouts follow the reading code in CGameScene.java.
Standard library only.
"""
import os
import struct
import zlib

OUT = os.path.join('src', 'main', 'resources')


# ----------------------------------------------------------------- binary data

class Data:
    """Big-endian writer in the manner of java.io.DataOutputStream."""

    def __init__(self):
        self.buf = bytearray()

    def byte(self, v):
        self.buf += struct.pack('>b', v)

    def ubyte(self, v):
        self.buf += struct.pack('>B', v)

    def short(self, v):
        self.buf += struct.pack('>h', v)

    def int(self, v):
        self.buf += struct.pack('>i', v)

    def utf(self, text):
        # writeUTF: 2-byte length, then modified UTF-8 (same as UTF-8 for
        # the characters used here: no NUL, nothing outside the BMP).
        raw = text.encode('utf-8')
        self.short(len(raw))
        self.buf += raw

    def utf_list(self, texts):
        self.short(len(texts))
        for text in texts:
            self.utf(text)


def save(out, name, data):
    with open(os.path.join(out, name.lstrip('/')), 'wb') as f:
        f.write(bytes(data))


# ---------------------------------------------------------------------- images

class Picture:
    """RGBA pixel grid; colours are 0xRRGGBB, None is fully transparent."""

    def __init__(self, w, h, colour=None):
        self.w, self.h = w, h
        self.px = [[colour] * w for _ in range(h)]

    def dot(self, x, y, colour):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[y][x] = colour

    def fill(self, x, y, w, h, colour):
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                self.dot(xx, yy, colour)

    def box(self, x, y, w, h, colour):
        """A flat rectangle with a darker 1-pixel border."""
        self.fill(x, y, w, h, shade(colour, 0.55))
        self.fill(x + 1, y + 1, w - 2, h - 2, colour)

    def png(self):
        rows = b''
        for row in self.px:
            rows += b'\0' + b''.join(
                b'\0\0\0\0' if c is None else struct.pack('>I', c << 8 | 0xFF)
                for c in row)

        def chunk(kind, body):
            return (struct.pack('>I', len(body)) + kind + body
                    + struct.pack('>I', zlib.crc32(kind + body) & 0xFFFFFFFF))
        header = struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0)
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', header)
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def shade(colour, k):
    """Scales a colour towards black (k < 1) or towards white (k > 1)."""
    out = 0
    for shift in (16, 8, 0):
        c = colour >> shift & 0xFF
        c = c * k if k <= 1 else c + (255 - c) * (k - 1)
        out |= min(255, int(c)) << shift
    return out


# ------------------------------------------------------------------------ font

# 5x7 glyphs, rows top to bottom, '#' = ink. Text is upper-cased before drawing.
GLYPHS = {
    ' ': '..... ..... ..... ..... ..... ..... .....',
    '!': '..#.. ..#.. ..#.. ..#.. ..#.. ..... ..#..',
    '"': '.#.#. .#.#. .#.#. ..... ..... ..... .....',
    '#': '.#.#. .#.#. ##### .#.#. ##### .#.#. .#.#.',
    '$': '..#.. .#### #.#.. .###. ..#.# ####. ..#..',
    '%': '##... ##..# ...#. ..#.. .#... #..## ...##',
    '&': '.##.. #..#. #.#.. .#... #.#.# #..#. .##.#',
    "'": '..#.. ..#.. .#... ..... ..... ..... .....',
    '(': '...#. ..#.. .#... .#... .#... ..#.. ...#.',
    ')': '.#... ..#.. ...#. ...#. ...#. ..#.. .#...',
    '*': '..... ..#.. #.#.# .###. #.#.# ..#.. .....',
    '+': '..... ..#.. ..#.. ##### ..#.. ..#.. .....',
    ',': '..... ..... ..... ..... .##.. ..#.. .#...',
    '-': '..... ..... ..... ##### ..... ..... .....',
    '.': '..... ..... ..... ..... ..... .##.. .##..',
    '/': '..... ....# ...#. ..#.. .#... #.... .....',
    '0': '.###. #...# #..## #.#.# ##..# #...# .###.',
    '1': '..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.',
    '2': '.###. #...# ....# ...#. ..#.. .#... #####',
    '3': '##### ...#. ..#.. ...#. ....# #...# .###.',
    '4': '...#. ..##. .#.#. #..#. ##### ...#. ...#.',
    '5': '##### #.... ####. ....# ....# #...# .###.',
    '6': '..##. .#... #.... ####. #...# #...# .###.',
    '7': '##### ....# ...#. ..#.. .#... .#... .#...',
    '8': '.###. #...# #...# .###. #...# #...# .###.',
    '9': '.###. #...# #...# .#### ....# ...#. .##..',
    ':': '..... .##.. .##.. ..... .##.. .##.. .....',
    ';': '..... .##.. .##.. ..... .##.. ..#.. .#...',
    '<': '...#. ..#.. .#... #.... .#... ..#.. ...#.',
    '=': '..... ..... ##### ..... ##### ..... .....',
    '>': '.#... ..#.. ...#. ....# ...#. ..#.. .#...',
    '?': '.###. #...# ....# ...#. ..#.. ..... ..#..',
    '@': '.###. #...# ....# .##.# #.#.# #.#.# .###.',
    'A': '.###. #...# #...# ##### #...# #...# #...#',
    'B': '####. #...# #...# ####. #...# #...# ####.',
    'C': '.###. #...# #.... #.... #.... #...# .###.',
    'D': '###.. #..#. #...# #...# #...# #..#. ###..',
    'E': '##### #.... #.... ####. #.... #.... #####',
    'F': '##### #.... #.... ####. #.... #.... #....',
    'G': '.###. #...# #.... #.### #...# #...# .####',
    'H': '#...# #...# #...# ##### #...# #...# #...#',
    'I': '.###. ..#.. ..#.. ..#.. ..#.. ..#.. .###.',
    'J': '..### ...#. ...#. ...#. ...#. #..#. .##..',
    'K': '#...# #..#. #.#.. ##... #.#.. #..#. #...#',
    'L': '#.... #.... #.... #.... #.... #.... #####',
    'M': '#...# ##.## #.#.# #.#.# #...# #...# #...#',
    'N': '#...# #...# ##..# #.#.# #..## #...# #...#',
    'O': '.###. #...# #...# #...# #...# #...# .###.',
    'P': '####. #...# #...# ####. #.... #.... #....',
    'Q': '.###. #...# #...# #...# #.#.# #..#. .##.#',
    'R': '####. #...# #...# ####. #.#.. #..#. #...#',
    'S': '.#### #.... #.... .###. ....# ....# ####.',
    'T': '##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#..',
    'U': '#...# #...# #...# #...# #...# #...# .###.',
    'V': '#...# #...# #...# #...# #...# .#.#. ..#..',
    'W': '#...# #...# #...# #.#.# #.#.# #.#.# .#.#.',
    'X': '#...# #...# .#.#. ..#.. .#.#. #...# #...#',
    'Y': '#...# #...# .#.#. ..#.. ..#.. ..#.. ..#..',
    'Z': '##### ....# ...#. ..#.. .#... #.... #####',
    '[': '.###. .#... .#... .#... .#... .#... .###.',
    '\\': '..... #.... .#... ..#.. ...#. ....# .....',
    ']': '.###. ...#. ...#. ...#. ...#. ...#. .###.',
    '^': '..#.. .#.#. #...# ..... ..... ..... .....',
    '_': '..... ..... ..... ..... ..... ..... #####',
}


def write_font(out):
    """16 glyphs a row in 6x9 cells; the cell of char c starts at
    x = (c & 15) * 6, y = (c >> 4) * 9 - 20, so the sheet begins two pixels
    into the row of chars 32-47. Each glyph sits in cell rows 2..8."""
    sheet = Picture(96, 8 * 9 - 20, None)        # rows up to char 127
    for ch, rows in GLYPHS.items():
        c = ord(ch)
        left, top = (c & 15) * 6, (c >> 4) * 9 - 20 + 2
        for y, row in enumerate(rows.split()):
            for x, ink in enumerate(row):
                if ink == '#':
                    sheet.dot(left + x, top + y, 0xFFFFFF)
    save(out, '/font.png', sheet.png())


# --------------------------------------------------------- images and sprites

# Image indices as listed in /Images.bin (11 entries, 0..10).
SPLASH1, TILES, MENU, SPLASH, ACTORS = 1, 4, 5, 6, 8
IMAGE_FILES = {SPLASH1: '/splash1.png', TILES: '/tiles.png', MENU: '/menu.png',
               SPLASH: '/splash.png', ACTORS: '/actors.png'}
IMAGE_SIZES = {SPLASH1: (64, 64), TILES: (128, 48), MENU: (100, 20),
               SPLASH: (64, 64), ACTORS: (128, 50)}

SPRITE_COUNT = 70
SPARE = (10, 14)        # 4x4 grey region on actors.png for the unused sprite ids

# Input icons: sprite id = ICON_SPRITES[frame][type] (the code's hintSprites); type 0
# LEFT, 1 RIGHT, 2 FIRE; frame 0 pending, 1 highlighted, 2 done.
ICON_SPRITES = [[3, 6, 0], [4, 7, 1], [5, 8, 2]]
ICON_TYPES = [('left', 0x30A030), ('right', 0x3060D0), ('fire', 0xD03030)]
ICON_FRAMES = [0.5, 1.5, 1.0]               # shade factor per frame

# id: (colour, w, h, srcX, srcY) of the actor frames on actors.png (centred).
ACTOR_FRAMES = {
    30: (0x3060E0, 12, 16, 0, 20),      # player
    31: (0xD02020, 12, 16, 12, 20),     # enemy
    32: (0xFF8020, 12, 16, 24, 20),     # enemy hit / attack pose
    33: (0xF0D020, 12, 12, 36, 20),     # input-sequence actor
    34: (0xD030D0, 14, 16, 48, 20),     # wheel-game actor
    35: (0x30B040, 16, 8, 62, 20),      # trigger spot
    36: (0x909090, 8, 8, 78, 20),       # falling item
    37: (0xF0A040, 16, 16, 86, 20),     # charge target
    38: (0x801818, 12, 12, 102, 20),    # grid target
    39: (0x404040, 12, 6, 114, 20),     # dying / dead
    40: (0x80C0FF, 14, 14, 0, 36),      # player ship (segment level)
}

# Tiles 11..29 on tiles.png, 8 a row: 11 floor, 12 wall, 13 floor variant.
TILE_COLOURS = [0x6B5B45, 0x3A4A66, 0x7A6A50, 0x2E7D32, 0x8D6E63, 0x546E7A,
                0x9E9D24, 0x00838F, 0x6A1B9A, 0xAD1457, 0x4E342E, 0x37474F,
                0xC62828, 0x1565C0, 0xEF6C00, 0x558B2F, 0x5D4037, 0x00695C,
                0x283593]


def centred(w, h):
    return -(w // 2), -(h // 2), w, h


def sprite_table():
    """id -> (image, srcX, srcY, x, y, w, h); x, y, w, h is the rectangle
    relative to the draw point."""
    sprites = {}
    for i in range(SPRITE_COUNT):                       # defaults: 4x4 spare
        sprites[i] = (ACTORS, SPARE[0], SPARE[1]) + centred(4, 4)
    for i in range(9):
        sprites[i] = (ACTORS, i * 14, 0) + centred(14, 14)
    sprites[9] = (ACTORS, 0, 14) + centred(5, 5)
    sprites[10] = (ACTORS, 5, 14) + centred(5, 5)
    for t in range(11, 30):
        n = t - 11
        sprites[t] = (TILES, n % 8 * 16, n // 8 * 16, 0, 0, 16, 16)
    for i, (_, w, h, sx, sy) in ACTOR_FRAMES.items():
        sprites[i] = (ACTORS, sx, sy) + centred(w, h)
    sprites[55] = (MENU, 0, 0, -50, -10, 100, 20)
    sprites[66] = (SPLASH1, 0, 0) + centred(64, 64)
    sprites[69] = (SPLASH, 0, 0) + centred(64, 64)
    return sprites


def draw_icon(pic, x0, kind, colour, frame):
    pic.box(x0, 0, 14, 14, shade(colour, ICON_FRAMES[frame]))
    ink = 0xFFFFFF if frame else 0xB0B0B0
    for y in range(14):
        for x in range(14):
            dy = abs(y - 6.5)
            if kind == 'left':
                on = 3 <= x <= 10 and x - 3 >= dy * 1.6 - 0.5 and dy < 4.5
            elif kind == 'right':
                on = 3 <= x <= 10 and 10 - x >= dy * 1.6 - 0.5 and dy < 4.5
            else:
                on = (x - 6.5) ** 2 + dy ** 2 <= 10
            if on:
                pic.dot(x0 + x, y, ink)


def write_images(out):
    pics = {i: Picture(w, h, None) for i, (w, h) in IMAGE_SIZES.items()}
    actors = pics[ACTORS]
    for t, (kind, colour) in enumerate(ICON_TYPES):
        for frame in range(3):
            draw_icon(actors, ICON_SPRITES[frame][t] * 14,
                      kind, colour, frame)
    actors.fill(0, 14, 5, 5, 0xFFFFFF)                  # wheel pointer
    actors.fill(5, 14, 5, 5, 0xFFFF00)                  # wheel flash
    actors.fill(SPARE[0], SPARE[1], 4, 4, 0x808080)
    for colour, w, h, sx, sy in ACTOR_FRAMES.values():
        actors.box(sx, sy, w, h, colour)
    for n, colour in enumerate(TILE_COLOURS):
        pics[TILES].box(n % 8 * 16, n // 8 * 16, 16, 16, colour)
    pics[MENU].box(0, 0, 100, 20, 0x2050A0)
    pics[SPLASH1].box(0, 0, 64, 64, 0x207080)
    pics[SPLASH].box(0, 0, 64, 64, 0x802060)
    for i, name in IMAGE_FILES.items():
        save(out, name, pics[i].png())
    save(out, '/blank.png', Picture(8, 8, 0x808080).png())
    save(out, '/orange.png', Picture(128, 160, 0xFF8C00).png())

    paths = Data()
    paths.utf_list([IMAGE_FILES.get(i, '/blank.png') for i in range(11)])
    save(out, '/Images.bin', paths.buf)


def write_sprites(out):
    """idx.all: short count; per sprite short x, y, w, h, endOffset; then the
    command shorts. Every sprite is one drawImage: (image << 8 | 0), srcX, srcY."""
    data, commands = Data(), []
    sprites = sprite_table()
    data.short(len(sprites))
    for i in range(len(sprites)):
        image, sx, sy, x, y, w, h = sprites[i]
        commands += [image << 8 | 0, sx, sy]
        for v in (x, y, w, h, len(commands)):
            data.short(v)
    for v in commands:
        data.short(v)
    save(out, '/idx.all', data.buf)


# ----------------------------------------------------------------------- music

def write_music(out):
    """8.mid: Standard MIDI file, format 0, one track, a short looping tune."""
    def vlq(n):
        out_bytes = [n & 0x7F]
        while n > 0x7F:
            n >>= 7
            out_bytes.insert(0, n & 0x7F | 0x80)
        return bytes(out_bytes)

    track = vlq(0) + b'\xFF\x51\x03\x07\xA1\x20'          # 120 beats a minute
    track += vlq(0) + b'\xC0\x50'                          # square lead
    for note in (60, 64, 67, 72, 67, 64, 62, 65, 69, 74, 69, 65, 60, 67, 60):
        track += vlq(0) + bytes([0x90, note, 90])
        track += vlq(48) + bytes([0x80, note, 0])          # eighth notes
    track += vlq(0) + b'\xFF\x2F\x00'                      # end of track
    midi = (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)
    save(out, '/8.mid', midi)


# ----------------------------------------------------------------------- texts

TEXTS = {
    # soft-key labels
    2: 'OK', 3: 'Skip', 5: 'Next', 7: 'Yes', 8: 'No', 9: 'Back',
    11: 'Pause', 12: 'Clear', 13: 'Continue', 14: 'Change', 15: 'Pause',
    16: 'Done',
    # menu items and titles
    17: 'Exit', 18: 'Resume', 19: 'Options', 20: 'Main menu', 21: 'No',
    22: 'Sound: on', 23: 'Sound: off', 26: 'Help', 27: 'About', 28: 'Play',
    29: 'Continue', 30: 'New game', 31: 'Restart', 33: 'High scores',
    34: 'Level select', 35: 'Yes', 36: 'Quit', 37: 'Yes', 38: 'Difficulty',
    39: 'Reset progress',
    40: 'Use UP and DOWN to choose a menu item and FIRE to select it. '
        'In the outpost you walk from spot to spot: at a green spot press '
        'FIRE to take cover and shoot, or the arrow shown to go on. When '
        'button icons appear, press the buttons in order. In the wheel '
        'duel press FIRE before the pointer reaches green. In space, LEFT '
        'and RIGHT dodge, tap FIRE to charge, the arrows aim and FIRE '
        'shoots. The left soft key pauses the game.',
    41: 'Version %1\nA short action game in two levels. '
        'The art is placeholder art.',
    # confirmations
    42: 'Are you sure?',
    43: 'Quit the game?',
    44: 'Start a new game? Your saved progress will be lost.',
    45: 'Restart this level?',
    46: 'Try this level again?',
    47: 'Leave the level and go to the main menu?',
    48: 'Go to the main menu?',
    49: 'Clear all high scores?',
    50: 'Paused',
    52: 'Enable sound?',
    53: 'Reset all progress? Unlocked levels will be locked again.',
    56: 'No scores yet',
    59: 'Easy', 60: 'Hard',
    61: 'High scores',
    62: 'Loading...',
    63: 'Level failed',
    # splash pages, segment levels, score page
    125: 'Placeholder edition',
    126: 'Too close!',
    128: 'Full charge! Go!',
    129: 'Caught! The pursuer got you.',
    130: 'Distance',
    131: 'Level complete',
    132: 'Score',
    133: 'Total',
    134: 'Targets', 135: '20 points a target',
    136: 'Damage', 137: 'Minus 1 a point',
    138: 'Retries', 139: 'Minus 200 a retry',
    140: 'Difficulty', 141: 'Score multiplier',
    142: 'Time', 143: 'Bonus for speed',
    144: 'Thanks for playing!',
    # level data (reserved ids)
    150: 'Outpost',
    151: 'Cross the outpost. Key in the buttons shown to stop the drone, '
         'shoot the guard from the green spot with FIRE, then press RIGHT '
         'to go on and beat the duelist.',
    152: 'Asteroid run',
    153: 'Dodge the rocks with LEFT and RIGHT. Tap FIRE to charge the '
         'engine, then aim and press FIRE to hit the targets.',
    154: 'Pilot',
    155: 'Control',
    156: 'Welcome back, pilot. The outpost is quiet for now.',
    157: 'A guard covers the hall. Shoot him from the green spot.',
    158: 'The duelist holds the way out. Press FIRE before the pointer '
         'reaches green.',
    159: 'Understood. Going in.',
    160: 'Rocks ahead. Keep moving and charge the engine.',
    161: 'Copy that. Full speed.',
}
TEXT_COUNT = 162


def write_texts(out):
    """Languages0.bin: short (unused), int (unused), short n, n x UTF."""
    data = Data()
    data.short(0)
    data.int(0)
    data.utf_list([TEXTS.get(i, '') for i in range(TEXT_COUNT)])
    save(out, '/Languages0.bin', data.buf)


# ---------------------------------------------------------------------- levels

# bin.all, /Levels.bin and the level files are written by write_levels()
#
# World units are 16.16 fixed point; in an action level one unit is one 16 px
# tile. Positions in level files are screen pixels.
UNIT = 65536


def shorts(data, rows, depth):
    """S1 (depth 1), S2 or S3: short-counted lists of shorts."""
    data.short(len(rows))
    for row in rows:
        if depth == 1:
            data.short(row)
        else:
            shorts(data, row, depth - 1)


def ints(data, rows):
    data.short(len(rows))
    for v in rows:
        data.int(v)


def int_rows(data, rows):
    """A short count, then each row's ints."""
    data.short(len(rows))
    for row in rows:
        for v in row:
            data.int(v)


# Actor templates, one per slot (= type). Attributes are bit numbers: 0 drawn,
# 1 collides, 2 triggers areas, 3 interacts, 7 moves on paths, 11 walk along
# (route), 12 input sequence, 13 cover spot, 14 repeats its attack, 15 wheel.
# Options: 2 sub-records in the level record, 4 player, 16 focus target.
# Animation rows are (state, animation, length in ms).
def template(type, options=0, attrs=(), layer=4, health=1, radius=0,
             speed=0, spawn_delay=0, facing=0, use_state=0, anims=(),
             attack=None):
    return dict(type=type, options=options,
                attributes=sum(1 << a for a in attrs), layer=layer,
                health=health, radius=radius, speed=speed,
                spawn_delay=spawn_delay, facing=facing, use_state=use_state,
                anims=anims, attacks=[attack] if attack else [])


def attack(shot, state=9, busy=0):
    # columns: -, shot, delay, side offset, height, arc, vibration, busy time,
    # -, attack state, spread factor, layer
    return [0, shot, 0, 0, 0, 0, -1, busy, 0, state, 0, 4]


TEMPLATES = [
    template(0, 4, (0, 1, 2, 3, 7), health=100, radius=UNIT * 2 // 5,
             speed=3 * UNIT, attack=attack(0),
             anims=[(1, 0, 600), (2, 0, 400), (3, 4, 800), (4, 0, 300),
                    (5, 0, 300), (8, 0, 600), (9, 0, 300), (10, 0, 400),
                    (12, 0, 600), (13, 0, 300)]),                   # player
    template(1, 16, (0, 1, 14), health=30, radius=UNIT // 2,
             spawn_delay=1500, attack=attack(1, busy=500),
             anims=[(1, 2, 600), (9, 3, 300), (3, 4, 800), (5, 3, 200)]),  # guard
    template(3, attrs=(0,)),                                        # camera
    template(4, attrs=(0,), radius=UNIT * 2 // 5,
             anims=[(1, 8, 600), (3, 4, 300)]),                     # rock
    template(5, 2, (11,), layer=0, radius=UNIT // 2, use_state=2),  # route
    template(6, 2, (0, 1, 12), health=20, radius=UNIT * 2 // 5,
             speed=UNIT, use_state=4,
             anims=[(1, 5, 600), (2, 5, 600), (3, 4, 500)]),        # seeker
    template(7, attrs=(0,), anims=[(1, 9, 600)]),                   # chaser
    template(8, attrs=(0, 1, 7), health=1, radius=UNIT // 2,
             speed=4 * UNIT,
             anims=[(1, 10, 600), (2, 10, 600), (3, 4, 400)]),      # target
    template(9, 4, (0, 1, 7), health=100, radius=UNIT // 2,
             speed=6 * UNIT, attack=attack(2),
             anims=[(1, 11, 600), (2, 11, 600), (3, 4, 800), (5, 11, 200),
                    (9, 11, 200), (14, 11, 600)]),                  # ship
    template(10, 2, (0, 1, 15), health=50, radius=UNIT // 2,
             speed=2 * UNIT,
             anims=[(1, 6, 600), (2, 6, 600), (3, 4, 600), (6, 6, 300),
                    (13, 6, 300)]),                                 # duelist
    template(11, 2, (0, 11, 13), layer=0, radius=UNIT // 2, facing=1,
             use_state=2, anims=[(1, 7, 600)]),                     # cover spot
]

# Per state 0-14: play mode (0 loop, 2 once) and the flags the state adds.
PLAY_MODES = [0, 0, 0, 2, 0, 2, 0, 0, 0, 2, 2, 0, 0, 0, 0]
STATE_FLAGS = [0] * 15

# Animations [direction][frame] = sprite.
ANIMATIONS = [[[30]], [[30]], [[31]], [[32]], [[39]], [[33]], [[34]], [[35]],
              [[36]], [[37]], [[38]], [[40]]]

# Input sequences per table; values 0 LEFT, 1 RIGHT, 2 FIRE.
SEQUENCES = [[[0, 1, 2]], [[0, 1, 2], [2, 0, 1]]]

# Shots: damage, speed, -, trail length (squared, doubled), colour, outline,
# life time in ms.
SHOTS = [[10, 16 * UNIT, 0, 128, 0xFFFF80, 0x806000, 1000],
         [15, 8 * UNIT, 0, 128, 0xFF4040, 0x600000, 2000],
         [1, 24 * UNIT, 0, 128, 0x80FFFF, 0x004060, 800]]

# Speakers (id, text) and conversations (id, [(speaker, text)]).
SPEAKERS = [(0, 154), (1, 155)]
CONVERSATIONS = [(1, [(1, 156), (1, 157), (1, 158), (0, 159)]),
                 (2, [(1, 160), (0, 161)])]

# Difficulty rows: column 2 damage scale, 4 score factor, 5 charge rate.
DIFFICULTIES = [[0, 0, UNIT // 2, 0, 1, UNIT * 3 // 2],
                [0, 0, UNIT, 0, 2, UNIT]]

FILES = ['/level1.map', '/level1.scr', '/level2.scr']

# Levels: tileset (0 action, 1 segments), name, briefing, layer file, script
# file, music, kind, score rows, time limit in ms, images.
LEVELS = [[0, 150, 151, 0, 1, 8, 0, 1 | 2 | 4 | 64, 180000, [8]],
          [1, 152, 153, 0, 2, 8, 0, 1 | 2 | 4 | 8, 120000, [8]]]


def write_bin_all(out):
    data = Data()
    shorts(data, SEQUENCES, 3)
    shorts(data, ANIMATIONS, 3)
    data.short(len(LEVELS))
    for level in LEVELS:
        for v in level[:-1]:
            data.int(v)
        data.short(len(level[-1]))
        for image in level[-1]:
            data.int(image)
    int_rows(data, DIFFICULTIES)
    int_rows(data, SPEAKERS)
    data.short(len(CONVERSATIONS))
    for id, lines in CONVERSATIONS:
        data.byte(id)
        int_rows(data, lines)
    data.short(len(TEMPLATES))
    for t in TEMPLATES:
        for key in ('type', 'options'):
            data.int(t[key])
        data.int(0)                                 # flags
        data.int(t['attributes'])
        data.byte(t['layer'])
        data.short(t['health'])
        data.int(t['radius'])
        data.int(0)                                 # half height
        data.int(0)                                 # shape: circle
        data.int(t['speed'])
        data.int(0)                                 # spread
        for key in ('spawn_delay', 'facing'):
            data.int(t[key])
        data.int(0)                                 # input sequence
        data.int(t['use_state'])
        data.byte(0)                                # fixed
        data.byte(0)                                # moves at once
        data.int(0)                                 # obstacle mask
        shorts(data, t['anims'], 2)
        data.short(len(t['attacks']))
        for row in t['attacks']:
            ints(data, row)
    shorts(data, PLAY_MODES, 1)
    ints(data, STATE_FLAGS)
    data.short(len(SHOTS))
    for row in SHOTS:
        for col, v in enumerate(row):
            (data.short if col == 2 else data.int)(v)
    save(out, '/bin.all', data.buf)


# Level 1 map: 20 x 10 tiles of 16 px, walls round a floor, one mask bit a
# tile (set = wall). The camera centres on the player and looks past the
# walls, so the tile layer adds PAD wall rows and columns on every side; its
# stored origin moves by PAD tiles, and the mask still starts at world 0.
PAD = 5


def write_map(out):
    cols, rows = 20, 10
    wall = [[r in (0, rows - 1) or c in (0, cols - 1) for c in range(cols)]
            for r in range(rows)]
    data = Data()
    origin = 8 - 16 * PAD
    for v in (0, origin, origin, 16, 16, cols + 2 * PAD, rows + 2 * PAD):
        data.short(v)
    data.ubyte(0)
    for r in range(-PAD, rows + PAD):
        for c in range(-PAD, cols + PAD):
            inside = 0 <= r < rows and 0 <= c < cols
            data.byte(12 if not inside or wall[r][c]
                      else 11 + 2 * ((r + c) % 2))
    data.short(cols)
    data.short(rows)
    data.int(UNIT)
    data.int(UNIT)
    data.byte(1)
    data.byte(1)
    bits = [wall[i // cols][i % cols] for i in range(cols * rows)]
    for i in range(0, len(bits), 8):
        data.ubyte(sum(1 << (7 - k) for k in range(8) if bits[i + k]))
    save(out, FILES[0], data.buf)


def entity(slot, x, y, direction=0, mode=0, flags=0, path=None, bounds=None,
           zones=None):
    """One level record; path points are (tag, x, y)."""
    data = Data()
    data.ubyte(slot)
    data.short(x)
    data.short(y)
    data.ubyte(direction)
    data.byte(mode)
    data.int(flags)
    subs = [s for s in (path, bounds, zones) if s is not None]
    if TEMPLATES[[t['type'] for t in TEMPLATES].index(slot)]['options'] & 2:
        data.byte(len(subs))
        if path is not None:
            data.byte(0)
            data.byte(len(path))
            for tag, px, py in path:
                data.byte(tag)
                data.short(px)
                data.short(py)
                data.int(0)
        if bounds is not None:
            data.byte(1)
            for v in bounds:
                data.int(v)
        if zones is not None:
            data.byte(2)
            data.byte(len(zones))
            for zx, zy in zones:
                data.short(zx)
                data.short(zy)
    return data.buf


# Level 1: at the start a seeker comes down on the player (input sequence);
# it is spawned before the route, so the player takes it first, and the keys
# keyed for it never meet the green spot. Then the player walks to the spot at
# x 72 (route 1), the guard fires along the diagonal through the spot, and the
# cover spot sends the player to cover at (72, 56) to shoot the guard (FIRE)
# or along to the duelist (RIGHT). Winning the wheel game (event 12) wins the
# level.
RECORDS = [entity(0, 24, 88, mode=2),                              # 0 player
           entity(5, 24, 88, flags=16, path=[(1, 72, 88)]),        # 1 route
           entity(10, 264, 88, direction=4, flags=16,
                  path=[(6, 240, 88)],
                  bounds=[-3 * UNIT, -UNIT, 0, UNIT]),             # 2 duelist
           entity(6, 24, 24, direction=2, flags=16,
                  path=[(1, 24, 100)]),                            # 3 seeker
           entity(11, 72, 88, path=[(1, 232, 88)], zones=[(72, 56)]),  # 4 cover
           entity(1, 120, 40, direction=3, flags=16)]              # 5 guard


def block(kind, params, actions):
    data = Data()
    data.byte(kind)
    data.buf += params
    data.short(len(actions))
    for action in actions:
        data.buf += action
    return data.buf


def bytes_of(*values, fmt=None):
    data = Data()
    for v in values:
        data.ubyte(v)
    return data.buf


def write_script1(out):
    data = Data()
    data.ubyte(len(RECORDS))
    for record in RECORDS:
        data.ubyte(len(record))
        data.buf += record
    data.short(0)
    spawn_first = bytes_of(5, 4, 0, 3, 1, 2)
    talk = Data()
    talk.byte(11)
    talk.int(0)
    talk.ubyte(255)
    talk.ubyte(6)
    talk.int(1)
    talk.int(0)
    area = Data()
    for v in (56, 72):
        area.short(v)
    area.buf += bytes_of(16, 16, 0, 254)
    won = Data()
    won.ubyte(12)
    won.int(0)
    won.int(0)
    blocks = [block(1, b'', [spawn_first, talk.buf]),
              block(4, area.buf, [bytes_of(5, 2, 4, 5)]),
              block(2, won.buf, [bytes_of(1, 1)])]
    data.ubyte(len(blocks))
    for b in blocks:
        data.buf += b
    save(out, FILES[1], data.buf)


# Level 2, segments: set-up (ship, player at screen 64, 112), conversation 2,
# falling rocks (x offset, speed, delay), charge and escape, shooting grid
# (spawn time, timer, spawn x, y, grid column, row).
def rocks(data, items):
    data.short(len(items))
    for offset, speed, delay in items:
        data.int(offset)
        data.int(speed)
        data.short(delay)


def write_script2(out):
    data = Data()
    data.short(5)
    data.int(10)
    for v in (9, 64, 112):
        data.int(v)
    data.int(5)
    data.byte(2)
    data.int(0)
    rocks(data, [(0, 4 * UNIT, 500), (-2 * UNIT, 4 * UNIT, 1500),
                 (2 * UNIT, 4 * UNIT, 1500)])
    data.int(1)
    data.int(UNIT * 3 // 2)
    data.int(8 * UNIT)
    rocks(data, [(UNIT, 4 * UNIT, 1000)])
    data.int(2)
    targets = [(300, 10000, 64, 0, 2, 2), (600, 10000, 32, 0, 1, 1),
               (900, 10000, 96, 0, 3, 1)]
    data.short(len(targets))
    for row in targets:
        for v in row:
            data.int(v)
    save(out, FILES[2], data.buf)


def write_levels(out):
    data = Data()
    data.utf_list(FILES)
    save(out, '/Levels.bin', data.buf)
    write_bin_all(out)
    write_map(out)
    write_script1(out)
    write_script2(out)


def main():
    os.makedirs(OUT, exist_ok=True)
    write_font(OUT)
    write_images(OUT)
    write_sprites(OUT)
    write_music(OUT)
    write_texts(OUT)
    write_levels(OUT)


if __name__ == '__main__':
    main()
