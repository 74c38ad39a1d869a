#!/bin/sh
# Writes the line that df prints for /data/log to /temp/sdusage.log; its fourth field is the
# free space in KiB, which the daily maintenance reads.
df -Pk /data/log | tail -n 1 > /temp/sdusage.log
