#!/bin/sh
# Builds src/main/assets/soldenor.sqlite from src/main/sql/soldenor.sql (user_version 1 = Database.DATABASE_VERSION).
cd "$(dirname "$0")/../../.." && rm -f src/main/assets/soldenor.sqlite && python3 -c '
import sqlite3
db = sqlite3.connect("src/main/assets/soldenor.sqlite")
db.executescript(open("src/main/sql/soldenor.sql").read())
db.execute("PRAGMA user_version = 1")
db.commit()
db.close()'
