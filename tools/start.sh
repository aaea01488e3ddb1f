#!/usr/bin/env bash
# Starts the app under Robolectric (the host) with the stand-in server, as a launcher does, and prints
# the screen shown. Usage: tools/start.sh [Activity] [key=value ...] [tap=viewId ...]
set -euo pipefail
cd "$(dirname "$0")/.."
activity="" extras="" clicks=""
for arg in "$@"; do
  case "$arg" in
    tap=*) clicks="$clicks${clicks:+,}${arg#tap=}" ;;
    *=*) extras="$extras${extras:+,}$arg" ;;
    *) activity="$arg" ;;
  esac
done
mvn -q -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false \
  -Dapp.activity="$activity" -Dapp.extras="$extras" -Dapp.clicks="$clicks" 2>&1 \
  | grep -E '^(showing|title|tap|started outside|  )' || true
