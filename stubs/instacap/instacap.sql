-- Sample hashtag database for the asset InstaCap (a stand-in, made up here): make.sh builds and
-- encrypts it. Columns as the DAOs of app/hashtag/dao read them; Travel has more than one page
-- (50) of groups; every fifth group of a category is paid (type 2).
PRAGMA user_version = 1;
CREATE TABLE `HashCategory` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `img_url` TEXT NOT NULL, `description` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `name_fr` TEXT NOT NULL, `name_de` TEXT NOT NULL, `name_es` TEXT NOT NULL, `name_it` TEXT NOT NULL, `name_ar` TEXT NOT NULL, `name_pt` TEXT NOT NULL, `name_ru` TEXT NOT NULL, `name_nl` TEXT NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE `HashGroup` (`id` INTEGER NOT NULL, `group_name` TEXT NOT NULL, `popular` INTEGER NOT NULL, `type` INTEGER NOT NULL, `date` INTEGER NOT NULL, `favorite_count` INTEGER NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE `HashList` (`id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, `hashtag` TEXT NOT NULL, `post_count` INTEGER NOT NULL, `update_date` INTEGER NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE `rtHashCtgy` (`id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE `rtHashGrp` (`id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, PRIMARY KEY(`id`));

INSERT INTO HashCategory VALUES
  (1, 'Travel', '', 'Trips, places and views', 4, '', '', '', '', '', '', '', ''),
  (2, 'Food', '', 'Dishes, drinks and cafes', 3, '', '', '', '', '', '', '', ''),
  (3, 'Fitness', '', 'Gym, sport and health', 2, '', '', '', '', '', '', '', ''),
  (4, 'Pets', '', 'Dogs, cats and friends', 1, '', '', '', '', '', '', '', '');

-- ten tags per category: tag ids 1-10 Travel, 11-20 Food, 21-30 Fitness, 31-40 Pets
INSERT INTO HashList SELECT t.id, t.id, t.word, 1000 + t.id * 123457 % 9000000, 1700000000000 FROM (SELECT
  -- "travel" starts tags 1, 4 and 7, whose groups add up past 30, so the search has to cut at 30
  row_number() OVER () AS id, column1 AS word FROM (VALUES ('travel'), ('wanderlust'), ('vacation'),
  ('travelgram'), ('instatravel'), ('trip'), ('travelphotography'), ('explore'), ('adventure'), ('beach'),
  ('food'), ('foodie'), ('foodphotography'), ('instafood'), ('yummy'), ('delicious'), ('dinner'),
  ('breakfast'), ('coffee'), ('homemade'), ('fitness'), ('gym'), ('workout'), ('fitfam'), ('health'),
  ('training'), ('motivation'), ('running'), ('yoga'), ('fit'), ('pets'), ('dog'), ('cat'), ('puppy'),
  ('kitten'), ('petstagram'), ('dogsofinstagram'), ('catsofinstagram'), ('cute'), ('animals'))) t;

-- groups 1-60 in Travel, 61-75 five each in Food, Fitness and Pets; n is the number in the category
CREATE TEMP TABLE g AS WITH RECURSIVE i(id) AS (SELECT 1 UNION ALL SELECT id + 1 FROM i WHERE id < 75)
  SELECT id, CASE WHEN id <= 60 THEN 1 ELSE 2 + (id - 61) / 5 END AS category_id,
    CASE WHEN id <= 60 THEN id ELSE (id - 61) % 5 + 1 END AS n FROM i;
INSERT INTO HashGroup SELECT g.id, c.name || ' ' || g.n, g.n * 7 % 100, CASE WHEN g.n % 5 = 0 THEN 2 ELSE 1 END,
  1700000000000 + g.id * 86400000, g.id * 37 % 1000 FROM g JOIN HashCategory c ON c.id = g.category_id;
INSERT INTO rtHashCtgy SELECT id, category_id, id, 100 - n FROM g;
-- four tags of its category per group
INSERT INTO rtHashGrp SELECT (g.id - 1) * 4 + k.column1 + 1, g.id, (g.category_id - 1) * 10 + (g.n + k.column1) % 10 + 1
  FROM g, (VALUES (0), (1), (2), (3)) k;
