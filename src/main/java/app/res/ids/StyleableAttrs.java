/*
 * Groups 37 int arrays of resource values, each followed by int constants that give positions into
 * it, so code can read one slot of an array by name instead of by a bare offset. Each index
 * constant equals the number at the end of its own name, so StyleableNN_indexK always selects
 * entry K of StyleableNN. Nothing is computed at run time, and every member is static final. The
 * values in every array run in ascending order. The same value can sit at different positions in
 * different arrays, so an index constant is only valid for its own array.
 */
package app.res.ids;

/**
 * Styleable attribute arrays, numbered in declaration order, each followed by the
 * indices into it. Index constants are named after the position they select.
 */
public final class StyleableAttrs {
  /**
   * Eight entries, and all eight positions have named indices, 0 through 7. The three smaller
   * values come first, then the larger ones, following the ascending order.
   */
  public static final int[] Styleable01 = {16842964, 16843919, 16844096, 2130903374, 2130903394, 2130903640,
      2130903641, 2130903866};
  /**
   * Selects 16842964, which is also entry 0 of Styleable19, so the index constants of both arrays
   * agree at this one position.
   */
  public static final int Styleable01_index0 = 0;
  public static final int Styleable01_index1 = 1;
  public static final int Styleable01_index2 = 2;
  /**
   * Selects 2130903374. That same value sits at index 1 in Styleable04, 4 in Styleable13, 9 in
   * Styleable19 and 6 in Styleable32, which is why each array needs its own constants.
   */
  public static final int Styleable01_index3 = 3;
  public static final int Styleable01_index4 = 4;
  public static final int Styleable01_index5 = 5;
  public static final int Styleable01_index6 = 6;
  public static final int Styleable01_index7 = 7;

  /**
   * Two entries, both named.
   */
  public static final int[] Styleable02 = {2130903633, 2130903634};
  public static final int Styleable02_index0 = 0;
  public static final int Styleable02_index1 = 1;

  /**
   * Nine entries, but the named indices run only from 1 to 8, so entry 0, 16843065, has no named
   * constant in this class.
   */
  public static final int[] Styleable03 = {16843065, 2130903475, 2130903502, 2130903709, 2130903825, 2130903827,
      2130903990, 2130903993, 2130903995};
  public static final int Styleable03_index1 = 1;
  public static final int Styleable03_index2 = 2;
  public static final int Styleable03_index3 = 3;
  public static final int Styleable03_index4 = 4;
  public static final int Styleable03_index5 = 5;
  public static final int Styleable03_index6 = 6;
  public static final int Styleable03_index7 = 7;
  public static final int Styleable03_index8 = 8;

  /**
   * Twelve entries, all named. 2130903374 sits at index 1 here, not at 3 as in Styleable01.
   */
  public static final int[] Styleable04 = {2130903113, 2130903374, 2130903525, 2130903528, 2130903530, 2130903531,
      2130903534, 2130903546, 2130903547, 2130903548, 2130903555, 2130903707};
  public static final int Styleable04_index0 = 0;
  public static final int Styleable04_index1 = 1;
  public static final int Styleable04_index2 = 2;
  public static final int Styleable04_index3 = 3;
  public static final int Styleable04_index4 = 4;
  public static final int Styleable04_index5 = 5;
  public static final int Styleable04_index6 = 6;
  public static final int Styleable04_index7 = 7;
  public static final int Styleable04_index8 = 8;
  public static final int Styleable04_index9 = 9;
  public static final int Styleable04_index10 = 10;
  public static final int Styleable04_index11 = 11;

  /**
   * Thirteen entries, with named indices 0 through 11. Position 11 holds 2130903820 and position
   * 12, the last one, holds 2130903823 with no named constant.
   */
  public static final int[] Styleable05 = {16843840, 2130903113, 2130903126, 2130903127, 2130903128, 2130903129,
      2130903130, 2130903132, 2130903133, 2130903134, 2130903464, 2130903820, 2130903823};
  public static final int Styleable05_index0 = 0;
  public static final int Styleable05_index1 = 1;
  public static final int Styleable05_index2 = 2;
  public static final int Styleable05_index3 = 3;
  public static final int Styleable05_index4 = 4;
  public static final int Styleable05_index5 = 5;
  public static final int Styleable05_index6 = 6;
  public static final int Styleable05_index7 = 7;
  public static final int Styleable05_index8 = 8;
  public static final int Styleable05_index9 = 9;
  public static final int Styleable05_index10 = 10;
  public static final int Styleable05_index11 = 11;

  /**
   * Forty-two entries, the second-largest array. The seven smaller values fill positions 0 to 6,
   * and the larger values start at position 7 with 2130903186.
   */
  public static final int[] Styleable06 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
      2130903186, 2130903187, 2130903190, 2130903191, 2130903193, 2130903194, 2130903195, 2130903197, 2130903198,
      2130903199, 2130903200, 2130903201, 2130903202, 2130903203, 2130903208, 2130903209, 2130903210, 2130903212,
      2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231, 2130903232, 2130903385, 2130903476,
      2130903488, 2130903492, 2130903804, 2130903820, 2130903823, 2130903832, 2130903943, 2130903947};
  public static final int Styleable06_index0 = 0;
  public static final int Styleable06_index1 = 1;
  public static final int Styleable06_index2 = 2;
  public static final int Styleable06_index3 = 3;
  public static final int Styleable06_index4 = 4;
  public static final int Styleable06_index5 = 5;
  public static final int Styleable06_index6 = 6;
  public static final int Styleable06_index7 = 7;
  public static final int Styleable06_index8 = 8;
  public static final int Styleable06_index9 = 9;
  public static final int Styleable06_index10 = 10;
  public static final int Styleable06_index11 = 11;
  public static final int Styleable06_index12 = 12;
  public static final int Styleable06_index13 = 13;
  public static final int Styleable06_index14 = 14;
  public static final int Styleable06_index15 = 15;
  public static final int Styleable06_index16 = 16;
  public static final int Styleable06_index17 = 17;
  public static final int Styleable06_index18 = 18;
  public static final int Styleable06_index19 = 19;
  public static final int Styleable06_index20 = 20;
  public static final int Styleable06_index21 = 21;
  public static final int Styleable06_index22 = 22;
  public static final int Styleable06_index23 = 23;
  public static final int Styleable06_index24 = 24;
  public static final int Styleable06_index25 = 25;
  public static final int Styleable06_index26 = 26;
  public static final int Styleable06_index27 = 27;
  public static final int Styleable06_index28 = 28;
  public static final int Styleable06_index29 = 29;
  public static final int Styleable06_index30 = 30;
  public static final int Styleable06_index31 = 31;
  public static final int Styleable06_index32 = 32;
  public static final int Styleable06_index33 = 33;
  public static final int Styleable06_index34 = 34;
  public static final int Styleable06_index35 = 35;
  public static final int Styleable06_index36 = 36;
  /**
   * Position 38, which holds 2130903823, has no named constant, so the names jump from 37 to 39.
   */
  public static final int Styleable06_index37 = 37;
  /**
   * Selects 2130903832. Counting 7 entries in the first row, then 9, 9 and 9 in the next rows
   * brings position 34 to the start of the last row, and 34 + 5 lands on 2130903832.
   */
  public static final int Styleable06_index39 = 39;
  public static final int Styleable06_index40 = 40;
  public static final int Styleable06_index41 = 41;

  /**
   * Seven entries, all named, and none of them is a smaller value.
   */
  public static final int[] Styleable07 = {2130903185, 2130903204, 2130903205, 2130903206, 2130903818, 2130903839,
      2130903840};
  public static final int Styleable07_index0 = 0;
  public static final int Styleable07_index1 = 1;
  public static final int Styleable07_index2 = 2;
  public static final int Styleable07_index3 = 3;
  public static final int Styleable07_index4 = 4;
  public static final int Styleable07_index5 = 5;
  public static final int Styleable07_index6 = 6;

  /**
   * Two entries, both named.
   */
  public static final int[] Styleable08 = {2130903222, 2130903225};
  public static final int Styleable08_index0 = 0;
  public static final int Styleable08_index1 = 1;

  /**
   * Three entries. 2130903688 at index 1 is also the only entry of Styleable29.
   */
  public static final int[] Styleable09 = {2130903223, 2130903688, 2130903819};
  public static final int Styleable09_index0 = 0;
  public static final int Styleable09_index1 = 1;
  public static final int Styleable09_index2 = 2;

  /**
   * Seventeen entries, all named, index 0 through 16, with no smaller values.
   */
  public static final int[] Styleable10 = {2130903237, 2130903238, 2130903297, 2130903396, 2130903397, 2130903398,
      2130903399, 2130903400, 2130903401, 2130903402, 2130903700, 2130903809, 2130903811, 2130903867, 2130903968,
      2130903969, 2130903979};
  public static final int Styleable10_index0 = 0;
  public static final int Styleable10_index1 = 1;
  public static final int Styleable10_index2 = 2;
  public static final int Styleable10_index3 = 3;
  public static final int Styleable10_index4 = 4;
  public static final int Styleable10_index5 = 5;
  public static final int Styleable10_index6 = 6;
  public static final int Styleable10_index7 = 7;
  public static final int Styleable10_index8 = 8;
  public static final int Styleable10_index9 = 9;
  public static final int Styleable10_index10 = 10;
  public static final int Styleable10_index11 = 11;
  public static final int Styleable10_index12 = 12;
  public static final int Styleable10_index13 = 13;
  public static final int Styleable10_index14 = 14;
  public static final int Styleable10_index15 = 15;
  public static final int Styleable10_index16 = 16;

  /**
   * Two entries, both named.
   */
  public static final int[] Styleable11 = {2130903569, 2130903570};
  public static final int Styleable11_index0 = 0;
  public static final int Styleable11_index1 = 1;

  /**
   * Two entries. Entry 0, 2130903124, is also the only entry of Styleable14, so Styleable12_index0
   * and Styleable14_index0 read the same value from different arrays.
   */
  public static final int[] Styleable12 = {2130903124, 2130903125};
  public static final int Styleable12_index0 = 0;
  public static final int Styleable12_index1 = 1;

  /**
   * Seventeen entries. The named indices cover 0 through 12 and then 15 and 16. Positions 13 and
   * 14 hold 2130903820 and 2130903823.
   */
  public static final int[] Styleable13 = {16842766, 2130903113, 2130903114, 2130903135, 2130903374, 2130903385,
      2130903417, 2130903418, 2130903476, 2130903486, 2130903698, 2130903784, 2130903804, 2130903820, 2130903823,
      2130903832, 2130904015};
  public static final int Styleable13_index0 = 0;
  public static final int Styleable13_index1 = 1;
  public static final int Styleable13_index2 = 2;
  public static final int Styleable13_index3 = 3;
  public static final int Styleable13_index4 = 4;
  public static final int Styleable13_index5 = 5;
  public static final int Styleable13_index6 = 6;
  public static final int Styleable13_index7 = 7;
  public static final int Styleable13_index8 = 8;
  public static final int Styleable13_index9 = 9;
  public static final int Styleable13_index10 = 10;
  public static final int Styleable13_index11 = 11;
  public static final int Styleable13_index12 = 12;
  /**
   * Selects 2130903832. The last named index, 16, selects 2130904015.
   */
  public static final int Styleable13_index15 = 15;
  public static final int Styleable13_index16 = 16;

  public static final int[] Styleable14 = {2130903124};
  public static final int Styleable14_index0 = 0;

  /**
   * Two entries, both named.
   */
  public static final int[] Styleable15 = {2130903542, 2130903644};
  public static final int Styleable15_index0 = 0;
  public static final int Styleable15_index1 = 1;

  /**
   * Three entries, with two smaller values before one larger value.
   */
  public static final int[] Styleable16 = {16843017, 16843264, 2130903460};
  public static final int Styleable16_index0 = 0;
  public static final int Styleable16_index1 = 1;
  public static final int Styleable16_index2 = 2;

  public static final int[] Styleable17 = {2130903500, 2130903504};
  public static final int Styleable17_index0 = 0;
  public static final int Styleable17_index1 = 1;

  public static final int[] Styleable18 = {16843296};
  public static final int Styleable18_index0 = 0;

  /**
   * Twenty-one entries. The named indices cover 0 through 16 and then 19 and 20. Positions 17 and
   * 18 hold 2130903820 and 2130903823.
   */
  public static final int[] Styleable19 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903113,
      2130903114, 2130903306, 2130903374, 2130903487, 2130903489, 2130903490, 2130903491, 2130903493, 2130903494,
      2130903804, 2130903820, 2130903823, 2130903869, 2130903870};
  public static final int Styleable19_index0 = 0;
  public static final int Styleable19_index1 = 1;
  public static final int Styleable19_index2 = 2;
  public static final int Styleable19_index3 = 3;
  public static final int Styleable19_index4 = 4;
  public static final int Styleable19_index5 = 5;
  public static final int Styleable19_index6 = 6;
  public static final int Styleable19_index7 = 7;
  public static final int Styleable19_index8 = 8;
  public static final int Styleable19_index9 = 9;
  public static final int Styleable19_index10 = 10;
  public static final int Styleable19_index11 = 11;
  public static final int Styleable19_index12 = 12;
  public static final int Styleable19_index13 = 13;
  public static final int Styleable19_index14 = 14;
  public static final int Styleable19_index15 = 15;
  public static final int Styleable19_index16 = 16;
  /**
   * Selects 2130903869, and index 20 selects 2130903870, the final entry.
   */
  public static final int Styleable19_index19 = 19;
  public static final int Styleable19_index20 = 20;

  /**
   * Three entries, all named. 2130903818 and 2130903840 also appear in Styleable07, at indices 4
   * and 6.
   */
  public static final int[] Styleable20 = {2130903184, 2130903818, 2130903840};
  public static final int Styleable20_index0 = 0;
  public static final int Styleable20_index1 = 1;
  public static final int Styleable20_index2 = 2;

  /**
   * Ten entries, with named indices 1 to 4 and 6 to 9. Position 0 holds 16843277 and position 5
   * holds 2130903737, and neither has a name here.
   */
  public static final int[] Styleable21 = {16843277, 2130903332, 2130903333, 2130903334, 2130903335, 2130903737,
      2130903790, 2130904039, 2130904040, 2130904041};
  public static final int Styleable21_index1 = 1;
  public static final int Styleable21_index2 = 2;
  public static final int Styleable21_index3 = 3;
  public static final int Styleable21_index4 = 4;
  /**
   * Selects 2130903790, the entry just after the unnamed position 5.
   */
  public static final int Styleable21_index6 = 6;
  public static final int Styleable21_index7 = 7;
  public static final int Styleable21_index8 = 8;
  public static final int Styleable21_index9 = 9;

  /**
   * Ten entries, all named. The first four values, 16843191 to 16843194, are entries 1 to 4 of
   * Styleable19, so the matching index constants differ by one between the two arrays.
   */
  public static final int[] Styleable22 = {16843191, 16843192, 16843193, 16843194, 2130903526, 2130903535,
      2130903536, 2130903543, 2130903544, 2130903548};
  public static final int Styleable22_index0 = 0;
  public static final int Styleable22_index1 = 1;
  public static final int Styleable22_index2 = 2;
  public static final int Styleable22_index3 = 3;
  public static final int Styleable22_index4 = 4;
  public static final int Styleable22_index5 = 5;
  public static final int Styleable22_index6 = 6;
  public static final int Styleable22_index7 = 7;
  public static final int Styleable22_index8 = 8;
  public static final int Styleable22_index9 = 9;

  /**
   * Same two values as Styleable24, but each initializer builds its own array object, so the two
   * arrays stay separate.
   */
  public static final int[] Styleable23 = {2130903165, 2130904016};
  public static final int Styleable23_index0 = 0;
  public static final int Styleable23_index1 = 1;

  /**
   * Its indices match Styleable23 position for position: index 0 selects 2130903165 and index 1
   * selects 2130904016.
   */
  public static final int[] Styleable24 = {2130903165, 2130904016};
  public static final int Styleable24_index0 = 0;
  public static final int Styleable24_index1 = 1;

  /**
   * Holds only 2130903820 and 2130903823, the pair that has no named positions in Styleable13,
   * Styleable19 and Styleable36. Here both positions are named.
   */
  public static final int[] Styleable25 = {2130903820, 2130903823};
  public static final int Styleable25_index0 = 0;
  public static final int Styleable25_index1 = 1;

  /**
   * Three entries. Its last two, 16844159 and 2130903643, match the last two of Styleable27.
   */
  public static final int[] Styleable26 = {16843958, 16844159, 2130903643};
  public static final int Styleable26_index0 = 0;
  public static final int Styleable26_index1 = 1;
  public static final int Styleable26_index2 = 2;

  /**
   * Differs from Styleable26 only at index 0, where it holds 16842804 instead of 16843958.
   */
  public static final int[] Styleable27 = {16842804, 16844159, 2130903643};
  public static final int Styleable27_index0 = 0;
  public static final int Styleable27_index1 = 1;
  public static final int Styleable27_index2 = 2;

  /**
   * One entry, one index.
   */
  public static final int[] Styleable28 = {2130903733};
  public static final int Styleable28_index0 = 0;

  /**
   * One entry, one index.
   */
  public static final int[] Styleable29 = {2130903688};
  public static final int Styleable29_index0 = 0;

  /**
   * One entry, one index.
   */
  public static final int[] Styleable30 = {2130903131};
  public static final int Styleable30_index0 = 0;

  /**
   * Ten entries, all named. The values climb by one except between index 4 and 5, where 2130903306
   * is skipped. That value is entry 8 of Styleable19.
   */
  public static final int[] Styleable31 = {2130903301, 2130903302, 2130903303, 2130903304, 2130903305, 2130903307,
      2130903308, 2130903309, 2130903310, 2130903311};
  public static final int Styleable31_index0 = 0;
  public static final int Styleable31_index1 = 1;
  public static final int Styleable31_index2 = 2;
  public static final int Styleable31_index3 = 3;
  public static final int Styleable31_index4 = 4;
  public static final int Styleable31_index5 = 5;
  public static final int Styleable31_index6 = 6;
  public static final int Styleable31_index7 = 7;
  public static final int Styleable31_index8 = 8;
  public static final int Styleable31_index9 = 9;

  /**
   * Eight entries, all named. One smaller value comes first, at index 0.
   */
  public static final int[] Styleable32 = {16843039, 2130903072, 2130903088, 2130903110, 2130903113, 2130903114,
      2130903374, 2130903694};
  public static final int Styleable32_index0 = 0;
  public static final int Styleable32_index1 = 1;
  public static final int Styleable32_index2 = 2;
  public static final int Styleable32_index3 = 3;
  public static final int Styleable32_index4 = 4;
  public static final int Styleable32_index5 = 5;
  public static final int Styleable32_index6 = 6;
  public static final int Styleable32_index7 = 7;

  /**
   * One entry, 2130904016, which is also index 1 of Styleable23 and Styleable24.
   */
  public static final int[] Styleable33 = {2130904016};
  public static final int Styleable33_index0 = 0;

  /**
   * Sixteen entries, twelve of them smaller values. The named indices cover 0 through 10, then 12
   * and 14. Positions 11, 13 and 15 hold 16844165, 2130903458 and 2130903946.
   */
  public static final int[] Styleable34 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
      16843106, 16843107, 16843108, 16843692, 16844165, 2130903450, 2130903458, 2130903918, 2130903946};
  public static final int Styleable34_index0 = 0;
  public static final int Styleable34_index1 = 1;
  public static final int Styleable34_index2 = 2;
  public static final int Styleable34_index3 = 3;
  public static final int Styleable34_index4 = 4;
  public static final int Styleable34_index5 = 5;
  public static final int Styleable34_index6 = 6;
  public static final int Styleable34_index7 = 7;
  public static final int Styleable34_index8 = 8;
  public static final int Styleable34_index9 = 9;
  public static final int Styleable34_index10 = 10;
  /**
   * Selects 16843692. Index 14 selects 2130903918.
   */
  public static final int Styleable34_index12 = 12;
  public static final int Styleable34_index14 = 14;

  /**
   * One entry, one index.
   */
  public static final int[] Styleable35 = {2130903944};
  public static final int Styleable35_index0 = 0;

  /**
   * Sixty-three entries, the largest array. The three smaller values fill positions 0 to 2, and
   * the larger values run from position 3 to 62.
   */
  public static final int[] Styleable36 = {16842766, 16842906, 16843088, 2130903141, 2130903142, 2130903143,
      2130903144, 2130903145, 2130903146, 2130903147, 2130903148, 2130903149, 2130903150, 2130903151, 2130903313,
      2130903314, 2130903315, 2130903316, 2130903317, 2130903318, 2130903377, 2130903378, 2130903379, 2130903380,
      2130903381, 2130903382, 2130903386, 2130903387, 2130903388, 2130903389, 2130903390, 2130903391, 2130903392,
      2130903395, 2130903471, 2130903472, 2130903473, 2130903474, 2130903479, 2130903480, 2130903481, 2130903482,
      2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903771, 2130903772, 2130903773, 2130903780,
      2130903781, 2130903782, 2130903820, 2130903823, 2130903854, 2130903855, 2130903856, 2130903857, 2130903858,
      2130903878, 2130903879, 2130903880};
  public static final int Styleable36_index0 = 0;
  public static final int Styleable36_index1 = 1;
  public static final int Styleable36_index2 = 2;
  public static final int Styleable36_index3 = 3;
  public static final int Styleable36_index4 = 4;
  public static final int Styleable36_index5 = 5;
  public static final int Styleable36_index6 = 6;
  public static final int Styleable36_index7 = 7;
  public static final int Styleable36_index8 = 8;
  public static final int Styleable36_index9 = 9;
  public static final int Styleable36_index10 = 10;
  public static final int Styleable36_index11 = 11;
  public static final int Styleable36_index12 = 12;
  public static final int Styleable36_index13 = 13;
  public static final int Styleable36_index14 = 14;
  public static final int Styleable36_index15 = 15;
  public static final int Styleable36_index16 = 16;
  public static final int Styleable36_index17 = 17;
  public static final int Styleable36_index18 = 18;
  public static final int Styleable36_index19 = 19;
  public static final int Styleable36_index20 = 20;
  public static final int Styleable36_index21 = 21;
  public static final int Styleable36_index22 = 22;
  public static final int Styleable36_index23 = 23;
  public static final int Styleable36_index24 = 24;
  public static final int Styleable36_index25 = 25;
  public static final int Styleable36_index26 = 26;
  public static final int Styleable36_index27 = 27;
  public static final int Styleable36_index28 = 28;
  public static final int Styleable36_index29 = 29;
  public static final int Styleable36_index30 = 30;
  public static final int Styleable36_index31 = 31;
  public static final int Styleable36_index32 = 32;
  public static final int Styleable36_index33 = 33;
  public static final int Styleable36_index34 = 34;
  public static final int Styleable36_index35 = 35;
  public static final int Styleable36_index36 = 36;
  public static final int Styleable36_index37 = 37;
  public static final int Styleable36_index38 = 38;
  public static final int Styleable36_index39 = 39;
  public static final int Styleable36_index40 = 40;
  public static final int Styleable36_index41 = 41;
  public static final int Styleable36_index42 = 42;
  public static final int Styleable36_index43 = 43;
  public static final int Styleable36_index44 = 44;
  public static final int Styleable36_index45 = 45;
  public static final int Styleable36_index46 = 46;
  public static final int Styleable36_index47 = 47;
  public static final int Styleable36_index48 = 48;
  public static final int Styleable36_index49 = 49;
  public static final int Styleable36_index50 = 50;
  public static final int Styleable36_index51 = 51;
  public static final int Styleable36_index52 = 52;
  /**
   * The names jump from 52 to 55 because positions 53 and 54 hold 2130903820 and 2130903823. Index
   * 55 therefore selects 2130903854.
   */
  public static final int Styleable36_index55 = 55;
  public static final int Styleable36_index56 = 56;
  public static final int Styleable36_index57 = 57;
  public static final int Styleable36_index58 = 58;
  public static final int Styleable36_index59 = 59;
  public static final int Styleable36_index60 = 60;
  public static final int Styleable36_index61 = 61;
  /**
   * Selects 2130903880, the final entry of this 63-entry array.
   */
  public static final int Styleable36_index62 = 62;

  /**
   * Three entries, all named. 16842804 at index 0 is also entry 0 of Styleable06 and Styleable27.
   */
  public static final int[] Styleable37 = {16842804, 2130903383, 2130903384};
  public static final int Styleable37_index0 = 0;
  public static final int Styleable37_index1 = 1;
  public static final int Styleable37_index2 = 2;
}
