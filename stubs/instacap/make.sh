#!/bin/bash
# Stand-in: makes the hashtag database asset src/main/assets/InstaCap from instacap.sql, encrypted
# as DatabaseFileDecryptor reads it with the values of the stand-in library stubs/sign/sign.c:
# DES/CBC/PKCS5Padding (b()), key = the first 8 bytes of a(), IV = c().
set -euo pipefail
cd "$(dirname "$0")"
value() { sed -n "s/.*FN($1).*str(env, \"\(.*\)\").*/\1/p" ../sign/sign.c; }
hex() { printf %s "$1" | head -c 8 | od -An -tx1 | tr -d ' \n'; }
db=$(mktemp)
trap 'rm -f "$db"' EXIT
sqlite3 "$db" < instacap.sql
openssl enc -provider legacy -provider default -des-cbc -K "$(hex "$(value a)")" -iv "$(hex "$(value c)")" \
  -in "$db" -out ../../src/main/assets/InstaCap
