-- The tables and columns that DatabaseRemoteProxy's SQL names.
CREATE DATABASE IF NOT EXISTS fuelmanager;
CREATE DATABASE IF NOT EXISTS staffmanager;

CREATE TABLE IF NOT EXISTS fuelmanager.tipologiacisterna (
    Id INT AUTO_INCREMENT PRIMARY KEY,
    Descrizione VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS fuelmanager.cisterna (
    Id INT AUTO_INCREMENT PRIMARY KEY,
    Capienza DOUBLE,
    Giacenza DOUBLE,
    Latitudine DOUBLE,
    Longitudine DOUBLE,
    Nome VARCHAR(100),
    IdTipologiaCisterna INT
);

CREATE TABLE IF NOT EXISTS fuelmanager.elicottero (
    Id INT AUTO_INCREMENT PRIMARY KEY,
    Marca VARCHAR(100),
    Modello VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS fuelmanager.caricoscaricocarburante (
    Id INT AUTO_INCREMENT PRIMARY KEY,
    IdDipendente INT,
    NomeDipendente VARCHAR(100),
    CognomeDipendente VARCHAR(100),
    IdCisternaOrigine INT NULL,
    IdCisternaDestinazione INT NULL,
    IdElicottero INT NULL,
    DataInserimento DATETIME,
    DataDichiarata DATETIME,
    Litri DOUBLE,
    OrigineEsterna VARCHAR(100),
    DestinazioneEsterna VARCHAR(100),
    Contalitri DOUBLE
);

CREATE TABLE IF NOT EXISTS staffmanager.dipendenti (
    Id INT AUTO_INCREMENT PRIMARY KEY,
    Cognome VARCHAR(100),
    Nome VARCHAR(100),
    PIN VARCHAR(10)
);
