#!/usr/bin/env bash
# Starts a private MariaDB on 127.0.0.1:3306 (installed from Debian's packages where missing), gives user root
# the password that the code names, and loads sql/bankit.sql. A server that already answers there is left as it is.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server >/dev/null
fi
if ! mariadb-admin -h127.0.0.1 -P3306 ping >/dev/null 2>&1; then
    dir=${TMPDIR:-/tmp}/bankit-mariadb
    [ -d "$dir/data/mysql" ] || mariadb-install-db --user=root --datadir="$dir/data" --auth-root-authentication-method=normal >/dev/null 2>&1
    nohup mariadbd --user=root --datadir="$dir/data" --socket="$dir/sock" --pid-file="$dir/pid" \
        --bind-address=127.0.0.1 --port=3306 --log-error="$dir/error.log" >/dev/null 2>&1 &
    for _ in $(seq 60); do mariadb-admin --socket="$dir/sock" ping >/dev/null 2>&1 && break; sleep 1; done
    mariadb --socket="$dir/sock" -uroot -e "ALTER USER root@localhost IDENTIFIED BY 'DB_PASSWORD';
        CREATE USER IF NOT EXISTS root@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
        GRANT ALL ON *.* TO root@'127.0.0.1' WITH GRANT OPTION;" 2>/dev/null || true
fi
mariadb -h127.0.0.1 -P3306 -uroot -pDB_PASSWORD < sql/bankit.sql
