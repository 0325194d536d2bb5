#!/usr/bin/env bash
# Installs and starts what the build, the start and the tests need on a Debian machine, as root:
# aapt and the framework resources, ffmpeg and the font the overlays name, Maven, and MariaDB with
# the code's databases and login.
set -euo pipefail
cd "$(dirname "$0")/.."
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq \
    aapt android-framework-res ffmpeg fonts-roboto-unhinted mariadb-server maven unzip >/dev/null
mkdir -p /system/fonts
cp /usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-Regular.ttf /system/fonts/

if ! mysqladmin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
    for _ in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql < src/main/sql/schema.sql
mysql <<'SQL'
ALTER USER 'root'@'localhost' IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('DB_PASSWORD');
CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL PRIVILEGES ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;
SQL
