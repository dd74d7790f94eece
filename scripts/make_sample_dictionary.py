#!/usr/bin/env python3
"""Builds the small sample dictionary shipped with the app.

Writes two raw resources:
  src/main/res/raw/base_db.zip  main database (one zip entry), unpacked by
                                DictionaryDatabase.unzipMainDatabase
  src/main/res/raw/fts.zst      full-text database, zstd-compressed (zstd CLI),
                                unpacked by DictionaryDatabase.unzipFulltextDatabase
Both databases have PRAGMA user_version 15. Run from the project root:
  python3 scripts/make_sample_dictionary.py
"""
import os, sqlite3, subprocess, tempfile, zipfile

RAW = os.path.join("src", "main", "res", "raw")
VERSION = 15
VIDEO_OFFSET = 77891174  # rowid of videoToLink / images rows = item id + this offset

CATEGORIES = [(1, "Anatomy"), (2, "Diseases"), (3, "Drugs")]

# (id, name, definition, category, paragraphs of the article)
TITLES = [
    (1, "Aorta", "The main artery of the body.", 1,
     ["The aorta carries blood from the heart to the body.", "It begins at the left ventricle."]),
    (2, "Heart", "Muscular organ that pumps blood.", 1,
     ["The heart has four chambers.", "It beats about seventy times a minute at rest."]),
    (3, "Liver", "Large organ in the upper abdomen.", 1,
     ["The liver makes bile and stores glycogen."]),
    (4, "Lung", "Organ of breathing.", 1,
     ["Each lung takes in oxygen and gives off carbon dioxide."]),
    (5, "Femur", "The thigh bone.", 1,
     ["The femur is the longest bone of the body."]),
    (6, "Asthma", "Long-term inflammation of the airways.", 2,
     ["Asthma narrows the airways of the lung.", "Attacks bring wheezing and shortness of breath."]),
    (7, "Anemia", "Too few red blood cells.", 2,
     ["Anemia lowers the oxygen the blood can carry."]),
    (8, "Hepatitis", "Inflammation of the liver.", 2,
     ["Hepatitis is often caused by a virus."]),
    (9, "Influenza", "A viral infection of the airways.", 2,
     ["Influenza spreads by droplets and brings fever."]),
    (10, "Aspirin", "A pain reliever that also thins the blood.", 3,
     ["Aspirin lowers fever and pain."]),
    (11, "Insulin", "Hormone that lowers blood sugar.", 3,
     ["Insulin is given by injection in diabetes."]),
    (12, "Penicillin", "An antibiotic made by a mould.", 3,
     ["Penicillin acts against many bacteria."]),
]

SCHEMA = """
CREATE TABLE categories(_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE dictionary(_id INTEGER PRIMARY KEY, name TEXT NOT NULL, definition TEXT NOT NULL DEFAULT '',
    url TEXT NOT NULL DEFAULT '', categoryId INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 0,
    entityId INTEGER, is_favorites INTEGER NOT NULL DEFAULT 0, permanent TEXT, thumbnailId INTEGER);
CREATE TABLE blocks(_id INTEGER PRIMARY KEY, itemId INTEGER NOT NULL, Content TEXT NOT NULL);
CREATE TABLE linksInfo(_id INTEGER PRIMARY KEY, LinkUrl TEXT NOT NULL, Type INTEGER NOT NULL,
    Abstract TEXT NOT NULL, MainImage TEXT NOT NULL, ExternalUrl TEXT NOT NULL);
CREATE TABLE videoToLink(rowid INTEGER NOT NULL, linkId INTEGER NOT NULL);
CREATE TABLE images(rowid INTEGER NOT NULL, urlSmall TEXT NOT NULL, urlFull TEXT NOT NULL, urlDescription TEXT NOT NULL);
CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT, itemId INTEGER, url TEXT);
CREATE TABLE watchLater(Id INTEGER PRIMARY KEY);
CREATE TABLE favorites(lang TEXT NOT NULL, url TEXT NOT NULL, PRIMARY KEY(lang, url));
"""


def build_main(path):
    db = sqlite3.connect(path)
    db.executescript(SCHEMA)
    db.executemany("INSERT INTO categories VALUES(?,?)", CATEGORIES)
    block = 0
    for tid, name, definition, cat, paragraphs in TITLES:
        db.execute("INSERT INTO dictionary(_id,name,definition,url,categoryId,type,entityId) VALUES(?,?,?,?,?,0,?)",
                   (tid, name, definition, "x-data://item/%d" % tid, cat, 1000 + tid if tid == 2 else None))
        for p in paragraphs:
            block += 1
            db.execute("INSERT INTO blocks VALUES(?,?,?)", (block, tid, "<p>%s</p>" % p))
    db.executemany("INSERT INTO linksInfo VALUES(?,?,?,?,?,?)", [
        (1, "x-data://link/1", 1, "Heart sounds explained.", "/links/1.webp", "https://example.org/heart-sounds"),
        (2, "x-data://video/7/How the heart pumps", 1, "A short video on the heart.", "v/7.webp",
         "https://www.youtube.com/watch?v=heart7"),
        (3, "x-data://video/8/Breathing", 1, "A short video on the lungs.", "v/8.webp",
         "https://www.youtube.com/watch?v=lung8"),
    ])
    db.executemany("INSERT INTO videoToLink VALUES(?,?)", [(VIDEO_OFFSET + 2, 2), (VIDEO_OFFSET + 4, 3)])
    db.executemany("INSERT INTO images VALUES(?,?,?,?)", [
        (VIDEO_OFFSET + 2, "img/heart_small.webp", "img/heart.webp", "The heart from the front"),
        (VIDEO_OFFSET + 2, "img/heart2_small.webp", "img/heart2.webp", "Chambers of the heart"),
        (VIDEO_OFFSET + 4, "img/lung_small.webp", "img/lung.webp", "The lungs"),
    ])
    db.execute("PRAGMA user_version=%d" % VERSION)
    db.commit()
    db.execute("VACUUM")
    db.close()


def build_fts(path):
    db = sqlite3.connect(path)
    db.execute("CREATE VIRTUAL TABLE fts USING fts4(name, content)")
    for tid, name, definition, cat, paragraphs in TITLES:
        db.execute("INSERT INTO fts(docid,name,content) VALUES(?,?,?)", (tid, name, " ".join([definition] + paragraphs)))
    db.execute("PRAGMA user_version=%d" % VERSION)
    db.commit()
    db.execute("VACUUM")
    db.close()


def main():
    os.makedirs(RAW, exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        main_db = os.path.join(tmp, "dictionary.db")
        build_main(main_db)
        with zipfile.ZipFile(os.path.join(RAW, "base_db.zip"), "w", zipfile.ZIP_DEFLATED) as z:
            info = zipfile.ZipInfo("dictionary.db", date_time=(2026, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            with open(main_db, "rb") as f:
                z.writestr(info, f.read())
        fts_db = os.path.join(tmp, "fts.db")
        build_fts(fts_db)
        subprocess.run(["zstd", "-q", "-19", "-f", fts_db, "-o", os.path.join(RAW, "fts.zst")], check=True)


if __name__ == "__main__":
    main()
