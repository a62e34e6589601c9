CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT COLLATE NOCASE, meaning TEXT, phonetics TEXT, meanings TEXT, antonyms TEXT, example TEXT, definition TEXT, added INTEGER DEFAULT 0);
CREATE INDEX words_word ON words (word);
CREATE TABLE other_words (_id INTEGER PRIMARY KEY, word TEXT, english_id INTEGER, meanings TEXT, antonyms TEXT, example TEXT, added INTEGER DEFAULT 0);
CREATE INDEX other_words_word ON other_words (word);
CREATE TABLE history (word_id TEXT, word TEXT COLLATE NOCASE UNIQUE, time INTEGER);
CREATE TABLE study_plan (word_id TEXT, word TEXT COLLATE NOCASE UNIQUE, time INTEGER);
CREATE TABLE history_other (word_id TEXT, word TEXT UNIQUE, time INTEGER);
CREATE TABLE study_plan_other (word_id TEXT, word TEXT UNIQUE, time INTEGER);
INSERT INTO words (_id, word, meaning, phonetics, antonyms, example, definition, meanings) VALUES
(1, 'good', 'चांगला', 'ɡʊd', '["bad"]', 'She is a good friend.', '["having the right or desired qualities"]', '[[3,["चांगला","","fine"],["उत्तम","","excellent"]]]'),
(2, 'bad', 'वाईट', NULL, '["good"]', NULL, NULL, '[[3,["वाईट",""]]]'),
(3, 'book', 'पुस्तक', NULL, NULL, NULL, NULL, '[[0,["पुस्तक",""]]]'),
(4, 'water', 'पाणी, जल', 'ˈwɔːtə', NULL, NULL, NULL, '[[0,["पाणी",""],["जल",""]]]'),
(5, 'house', 'घर', NULL, NULL, NULL, NULL, '[[0,["घर","","home"]]]'),
(6, 'home', 'घर', NULL, NULL, NULL, NULL, '[[0,["घर",""]]]'),
(7, 'o''clock', 'वाजता', NULL, NULL, NULL, NULL, '[[4,["वाजता",""]]]');
INSERT INTO other_words (_id, word, english_id, meanings) VALUES
(1, 'पाणी', 4, '[[0,["water",""]]]'),
(2, 'घर', 5, '[[0,["house",""],["home",""]]]'),
(3, 'चांगला', 1, '[[3,["good",""]]]'),
(4, 'पुस्तक', 3, '[[0,["book",""]]]');
