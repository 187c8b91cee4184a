package com.bralefen.videorender.videorenderlib;

public final class R {
  private R() {}

  public static final class attr {
    public static final int a = 2130968623;
    public static final int b = 2130968929;
    public static final int c = 2130969061;
    public static final int d = 2130969064;
    public static final int e = 2130969065;
    public static final int f = 2130969066;
    public static final int g = 2130969067;
    public static final int h = 2130969068;
    public static final int i = 2130969069;
    public static final int j = 2130969070;
    public static final int k = 2130969071;
    public static final int l = 2130969072;
    public static final int m = 2130969215;
    public static final int n = 2130969222;
    public static final int o = 2130969223;
    public static final int p = 2130969224;
    public static final int q = 2130969268;
    public static final int r = 2130969277;
    public static final int s = 2130969278;
    public static final int t = 2130969924;
    public static final int u = 2130970122;

    private attr() {}
  }
  public static final class color {
    public static final int a = 2131099908;
    public static final int b = 2131099909;
    public static final int c = 2131099910;
    public static final int d = 2131099933;
    public static final int e = 2131099941;
    public static final int f = 2131099942;
    public static final int g = 2131099943;

    private color() {}
  }
  public static final class dimen {
    public static final int a = 2131165301;
    public static final int b = 2131165302;
    public static final int c = 2131165303;
    public static final int d = 2131165304;
    public static final int e = 2131165305;
    public static final int f = 2131165306;
    public static final int g = 2131165307;
    public static final int h = 2131165410;
    public static final int i = 2131165478;
    public static final int j = 2131165479;
    public static final int k = 2131165480;
    public static final int l = 2131165481;
    public static final int m = 2131165482;
    public static final int n = 2131165483;
    public static final int o = 2131165484;
    public static final int p = 2131165485;
    public static final int q = 2131165486;
    public static final int r = 2131165487;
    public static final int s = 2131165488;
    public static final int t = 2131165489;
    public static final int u = 2131165490;
    public static final int v = 2131165491;
    public static final int w = 2131165492;
    public static final int x = 2131165533;
    public static final int y = 2131165534;
    public static final int z = 2131165535;
    public static final int A = 2131165536;

    private dimen() {}
  }
  public static final class drawable {
    public static final int a = 2131232010;
    public static final int b = 2131232011;
    public static final int c = 2131232012;
    public static final int d = 2131232013;
    public static final int e = 2131232014;
    public static final int f = 2131232015;
    public static final int g = 2131232016;
    public static final int h = 2131232017;
    public static final int i = 2131232018;
    public static final int j = 2131232019;
    public static final int k = 2131232020;
    public static final int l = 2131232022;
    public static final int m = 2131232386;

    private drawable() {}
  }
  public static final class id {
    public static final int a = 2131361879;
    public static final int b = 2131361887;
    public static final int c = 2131361889;
    public static final int d = 2131361890;
    public static final int e = 2131361896;
    public static final int f = 2131361899;
    public static final int g = 2131361953;
    public static final int h = 2131362069;
    public static final int i = 2131362076;
    public static final int j = 2131362162;
    public static final int k = 2131362260;
    public static final int l = 2131362485;
    public static final int m = 2131362486;
    public static final int n = 2131362564;
    public static final int o = 2131362755;
    public static final int p = 2131362756;
    public static final int q = 2131362829;
    public static final int r = 2131362834;
    public static final int s = 2131362926;
    public static final int t = 2131362957;
    public static final int u = 2131362958;
    public static final int v = 2131363114;
    public static final int w = 2131363119;
    public static final int x = 2131363245;
    public static final int y = 2131363247;
    public static final int z = 2131363258;
    public static final int A = 2131363259;
    public static final int B = 2131363260;
    public static final int C = 2131363749;
    public static final int D = 2131363754;
    public static final int E = 2131363755;
    public static final int F = 2131364021;
    public static final int G = 2131364026;
    public static final int H = 2131364071;
    public static final int I = 2131364072;
    public static final int J = 2131364073;
    public static final int K = 2131364092;
    public static final int L = 2131364093;
    public static final int M = 2131364137;
    public static final int N = 2131364145;
    public static final int O = 2131364181;

    private id() {}
  }
  public static final class integer {
    public static final int a = 2131427334;
    public static final int b = 2131427347;

    private integer() {}
  }
  public static final class layout {
    public static final int a = 2131624394;
    public static final int b = 2131624395;
    public static final int c = 2131624398;
    public static final int d = 2131624399;
    public static final int e = 2131624400;
    public static final int f = 2131624401;
    public static final int g = 2131624402;
    public static final int h = 2131624403;
    public static final int i = 2131624404;
    public static final int j = 2131624405;
    public static final int k = 2131624406;
    public static final int l = 2131624407;
    public static final int m = 2131624408;
    public static final int n = 2131624409;
    public static final int o = 2131624410;
    public static final int p = 2131624538;

    private layout() {}
  }
  public static final class raw {
    public static final int a = 2131820545;
    public static final int b = 2131820546;
    public static final int c = 2131820548;
    public static final int d = 2131820549;
    public static final int e = 2131820550;
    public static final int f = 2131820551;
    public static final int g = 2131820552;
    public static final int h = 2131820553;
    public static final int i = 2131820554;
    public static final int j = 2131820556;
    public static final int k = 2131820557;
    public static final int l = 2131820560;
    public static final int m = 2131820561;
    public static final int n = 2131820563;
    public static final int o = 2131820564;
    public static final int p = 2131820565;
    public static final int q = 2131820566;
    public static final int r = 2131820567;
    public static final int s = 2131820568;
    public static final int t = 2131820569;
    public static final int u = 2131820570;
    public static final int v = 2131820571;

    private raw() {}
  }
  public static final class string {
    public static final int a = 2131886153;
    public static final int b = 2131886222;
    public static final int c = 2131886387;
    public static final int d = 2131886425;
    public static final int e = 2131886987;
    public static final int f = 2131887008;
    public static final int g = 2131887100;
    public static final int h = 2131887101;
    public static final int i = 2131887102;
    public static final int j = 2131887103;
    public static final int k = 2131887104;
    public static final int l = 2131887105;
    public static final int m = 2131887106;
    public static final int n = 2131887107;
    public static final int o = 2131887108;
    public static final int p = 2131887109;
    public static final int q = 2131887110;
    public static final int r = 2131887111;
    public static final int s = 2131887112;
    public static final int t = 2131887113;
    public static final int u = 2131887114;
    public static final int v = 2131887115;
    public static final int w = 2131887116;
    public static final int x = 2131887117;
    public static final int y = 2131887118;
    public static final int z = 2131887119;
    public static final int A = 2131887120;
    public static final int B = 2131887121;
    public static final int C = 2131887122;
    public static final int D = 2131887123;
    public static final int E = 2131887124;
    public static final int F = 2131887125;
    public static final int G = 2131887126;
    public static final int H = 2131887127;
    public static final int I = 2131887128;
    public static final int J = 2131887129;
    public static final int K = 2131887130;
    public static final int L = 2131887131;
    public static final int M = 2131887132;
    public static final int N = 2131887133;

    private string() {}
  }
  public static final class style {
    public static final int a = 2131951922;
    public static final int b = 2131951923;
    public static final int c = 2131951924;
    public static final int d = 2131951925;
    public static final int e = 2131951926;
    public static final int f = 2131951927;
    public static final int g = 2131951928;
    public static final int h = 2131951929;
    public static final int i = 2131951930;
    public static final int j = 2131951931;
    public static final int k = 2131952026;
    public static final int l = 2131952112;
    public static final int m = 2131952113;
    public static final int n = 2131952162;

    private style() {}
  }
  public static final class styleable {
    public static final int[] a = {
      16843173, 16843551, 2130968623
    };
    public static final int b = 0;
    public static final int c = 1;
    public static final int d = 2;
    public static final int[] e = {
      2130969215, 2130969924
    };
    public static final int f = 0;
    public static final int g = 1;
    public static final int[] h = {
      16842931, 2130969222, 2130969223, 2130969224, 2130969268, 2130969277, 2130969278
    };
    public static final int i = 0;
    public static final int j = 1;
    public static final int k = 2;
    public static final int l = 3;
    public static final int m = 4;
    public static final int n = 5;
    public static final int o = 6;
    public static final int[] p = {
      2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069
    };
    public static final int q = 0;
    public static final int r = 1;
    public static final int s = 2;
    public static final int t = 3;
    public static final int u = 4;
    public static final int v = 5;
    public static final int[] w = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130969061, 2130969070,
      2130969071, 2130969072, 2130970122
    };
    public static final int x = 0;
    public static final int y = 1;
    public static final int z = 2;
    public static final int A = 3;
    public static final int B = 4;
    public static final int C = 5;
    public static final int D = 6;
    public static final int E = 7;
    public static final int F = 8;
    public static final int G = 9;
    public static final int[] H = {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
      16844048, 16844049, 16844050, 16844051
    };
    public static final int I = 0;
    public static final int J = 1;
    public static final int K = 2;
    public static final int L = 3;
    public static final int M = 4;
    public static final int N = 5;
    public static final int O = 6;
    public static final int P = 7;
    public static final int Q = 8;
    public static final int R = 9;
    public static final int S = 10;
    public static final int T = 11;
    public static final int[] U = {
      16843173, 16844052
    };
    public static final int V = 0;
    public static final int W = 1;

    private styleable() {}
  }
}
